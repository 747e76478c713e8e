/*
 * Robolectric tests of paid chapters in a VIP book. openVipBook taps the first store row with a
 * VIP id; saveChapter stores a chapter id that free reading then starts from; reader, catalogue
 * and pick move on from the details screen to ReadActivity and its chapter list. buy answers the
 * purchase dialog, and the checks cover toasts, the server's coin balance, and the first and last
 * lines PageFactory shows, where a trailing ellipsis marks a preview. One test is logged out; the
 * other covers a short balance, a share reward, purchases and an unreadable reply.
 */
package com.cyvato.novelreader

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.cyvato.novelreader.Utils.FreeBookBean
import com.cyvato.novelreader.Utils.Reader.MarksActivity
import com.cyvato.novelreader.Utils.Reader.ReadActivity
import com.cyvato.novelreader.Utils.Reader.util.PageFactory
import com.cyvato.novelreader.View.BookInfoActivity
import com.cyvato.novelreader.View.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The server's VIP books are those with id % 3 == 1; their chapters 9-12 cost 10, 15, 20, 25. */
@RunWith(RobolectricTestRunner::class)
class VipTest {

    private fun openVipBook(): BookInfoActivity {
        val main = openMain()
        val store = main.findViewById<ListView>(R.id.bookstore_listview)
        waitFor { store.adapter.count > 1 }
        // Position 0 is passed over; first throws if no listed book has id % 3 == 1.
        val row = (1 until store.adapter.count).first { (store.adapter.getItem(it) as FreeBookBean).bookId % 3 == 1 }
        store.performItemClick(store.adapter.getView(row, null, store), row, row.toLong())
        return next(main, BookInfoActivity::class.java)
    }

    private fun saveChapter(info: BookInfoActivity, n: Int) {
        val book = info.bookinfo!!
        // The stored value is bookId * 100 + n under the book's obookname key: for book 4, chapter
        // 9 is "409".
        info.getSharedPreferences("BookInfo", Context.MODE_PRIVATE).edit().putString(book.obookname, "${book.bookId * 100 + n}").commit()
    }

    private fun freeRead(info: BookInfoActivity) =
            info.findViewById<ListView>(R.id.bookinfo_listview).getChildAt(0).findViewById<View>(R.id.freereader).performClick()

    private fun reader(from: Activity): ReadActivity {
        waitFor { shadowOf(from).peekNextStartedActivity() != null }
        // Unlike next(), this builds ReadActivity from whatever intent was started, without
        // checking its class.
        return Robolectric.buildActivity(ReadActivity::class.java, shadowOf(from).nextStartedActivity).setup().get()
    }

    private fun catalogue(read: ReadActivity): Pair<MarksActivity, ListView> {
        read.findViewById<View>(R.id.reader_catalogue).performClick()
        val marks = next(read, MarksActivity::class.java)
        return marks to marks.findViewById(R.id.listviw_bookchapter)
    }

    private fun pick(list: ListView, position: Int) = list.performItemClick(list.adapter.getView(position, null, list), position, position.toLong())

    /**
     * The lines of the page currently laid out by the PageFactory for this activity.
     */
    private fun shown(read: ReadActivity) = PageFactory.getInstance(read).currentLines

    /** Waits for the buy dialog, checks its message and answers yes. */
    private fun buy(message: String) {
        waitFor { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(message, dialog.findViewById<TextView>(android.R.id.message)!!.text)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun loggedOutVipChapterAsksToLogIn() {
        val info = openVipBook()
        saveChapter(info, 9)
        freeRead(info)
        // A paid saved chapter gives only the login toast; the assert below checks that no reader
        // was started.
        waitFor { ShadowToast.showedToast("付费章节，请先登录") }
        assertNull(shadowOf(info).peekNextStartedActivity())

        // With no saved chapter, free reading starts from the beginning of the book.
        info.getSharedPreferences("BookInfo", Context.MODE_PRIVATE).edit().clear().commit()
        freeRead(info)
        val read = reader(info)
        val (marks, list) = catalogue(read)
        val vip = (0 until 12).filter { list.adapter.getView(it, null, list).findViewById<View>(R.id.catalogue_vip).visibility == View.VISIBLE }
        // Rows 8 to 11 are chapters 9 to 12, the paid ones.
        assertEquals(listOf(8, 9, 10, 11), vip)
        pick(list, 8)
        waitFor { marks.isFinishing }
        assertEquals("请登录，查看完整章节", toastText())
        // the preview only, and not remembered
        assertEquals("第9章 破局之机", shown(read)[0])
        assertTrue(shown(read).last().endsWith("……"))
        assertNull(info.getSharedPreferences("BookInfo", Context.MODE_PRIVATE).getString(info.bookinfo!!.obookname, null))
    }

    @Test
    fun loggedInBuysVipChapterWhenBalanceAllows() {
        val phone = "13744440001"
        login(phone)
        val info = openVipBook()
        // the saved chapter from the details: short balance, then bought after a share reward
        saveChapter(info, 10)
        freeRead(info)
        buy("是否购买此章节")
        waitFor { ShadowToast.showedToast("账户余额不足，请充值后购买") }
        assertTrue(ShadowToast.showedToast("章节未购买"))
        // The new account starts with no coins, so buying chapter 10 for 15 fails.
        assertEquals(0, TestServer.server.balance(phone))
        assertNull(shadowOf(info).peekNextStartedActivity())
        // coins from the share reward
        shareReply(0)
        // One share reward adds 30 coins.
        assertEquals(30, TestServer.server.balance(phone))
        freeRead(info)
        buy("是否购买此章节")
        val read = reader(info)
        assertTrue(ShadowToast.showedToast("购买成功"))
        // Buying chapter 10 takes 15 of the 30 coins, leaving 15.
        assertEquals(15, TestServer.server.balance(phone))
        assertEquals("第10章 血色黄昏", shown(read)[0])
        assertFalse(shown(read).last().endsWith("……"))

        // from the catalogue: the dialog names price and chapter
        val (marks, list) = catalogue(read)
        pick(list, 8)
        buy("是否花费10阅读币购买《第9章 破局之机》")
        waitFor { marks.isFinishing }
        assertEquals("购买成功", toastText())
        // Chapter 9 costs 10, so 15 leaves 5.
        assertEquals(5, TestServer.server.balance(phone))
        assertEquals("第9章 破局之机", shown(read)[0])
        assertFalse(shown(read).last().endsWith("……"))

        // a reply that can't be read is no chapter, not the last reply again
        val (again, chapters) = catalogue(read)
        // Position 10 is chapter 11 at 20 coins; its dialog is declined, and the next chapter
        // reply is made unreadable before chapter 1 is picked.
        pick(chapters, 10)
        waitFor { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        TestServer.server.answerNext("obook/chapter_content", "<html>")
        pick(chapters, 0)
        waitFor { again.isFinishing }
        assertEquals("获取数据失败", toastText())
        assertFalse((ShadowDialog.getLatestDialog() as AlertDialog).isShowing)
        // The failed load leaves the declined dialog closed and the reader still on chapter 9.
        assertEquals("第9章 破局之机", shown(read)[0])
    }
}
