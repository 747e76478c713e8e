/*
 * Robolectric tests follow a book from the store list into the reader and check chapter text
 * through the lines PageFactory reports for the current page. openFirstStoreRow goes from the main
 * screen to the details screen. freeRead then builds ReadActivity from the intent that the details
 * screen started. The chapter the reader opens comes from progress saved in the "BookInfo" shared
 * preferences under keys built from the book name. Picking a chapter in MarksActivity writes that
 * progress back, so a second freeRead opens on the picked chapter.
 */
package com.cyvato.novelreader

import android.content.Context
import android.os.SystemClock
import android.view.MotionEvent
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
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ReaderTest {

    /**
     * Row index 1 is clicked, so the wait requires more than one row before getView(1) is called.
     */
    private fun openFirstStoreRow(): BookInfoActivity {
        val main = openMain()
        val store = main.findViewById<ListView>(R.id.bookstore_listview)
        waitFor { store.adapter.count > 1 }
        store.performItemClick(store.adapter.getView(1, null, store), 1, 1)
        return next(main, BookInfoActivity::class.java)
    }

    /** 免费阅读 on the details; returns the reader it opens. */
    private fun freeRead(info: BookInfoActivity): ActivityController<ReadActivity> {
        // The 免费阅读 button sits inside the first child of the details list, so that list must
        // already have a laid-out child at index 0.
        info.findViewById<ListView>(R.id.bookinfo_listview).getChildAt(0).findViewById<View>(R.id.freereader).performClick()
        // Robolectric records started activities without launching them, so the reader is built
        // from the captured intent and taken through setup.
        waitFor { shadowOf(info).peekNextStartedActivity() != null }
        return Robolectric.buildActivity(ReadActivity::class.java, shadowOf(info).nextStartedActivity).setup()
    }

    private fun page(read: ReadActivity) = PageFactory.getInstance(read).currentLines

    /**
     * DOWN and UP share one timestamp and a fixed y of 50, so only x decides which half of the
     * page handles the tap.
     */
    private fun tap(v: View, x: Float) {
        val t = SystemClock.uptimeMillis()
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 50f, 0))
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 50f, 0))
    }

    private fun chapterName(read: ReadActivity) = read.findViewById<TextView>(R.id.reader_title).text.toString()

    @Test
    fun freeReadOpensSavedChapterAndTapsTurnPages() {
        val info = openFirstStoreRow()
        // a failure the server reports for the catalogue closes the wait dialog
        failNext("obook/book_chapter_list", "-1")
        info.findViewById<ListView>(R.id.bookinfo_listview).getChildAt(0).findViewById<View>(R.id.freereader).performClick()
        waitFor { toastText() == "获取数据失败" }
        assertFalse(info.mypDialog!!.isShowing)
        val book: FreeBookBean = info.bookinfo!!
        // The progress value is bookId * 100 + 3, so bookId 7 gives "703". It is stored with the
        // title of chapter 3 and number 2, and commit() writes synchronously so the reader sees
        // the values when it starts.
        info.getSharedPreferences("BookInfo", Context.MODE_PRIVATE).edit().putString(book.obookname, "${book.bookId * 100 + 3}")
                .putString(book.obookname + "chapter", "第3章 故人来信").putInt(book.obookname + "number", 2).commit()
        val read = freeRead(info).get()
        // The title joins the book name and the chapter title with two spaces.
        assertEquals(book.obookname + "  第3章 故人来信", chapterName(read))
        val first = page(read)
        assertEquals("第3章 故人来信", first[0])
        assertTrue(first.size > 3)
        // right half forward to the chapter's end, left half back to its start
        val pageView = read.findViewById<View>(R.id.reader_page)
        val pages = arrayListOf(first)
        // Each right-side tap at 90% of the width either shows a new page, which is then recorded
        // (ArrayList.add returns true, so the loop goes on), or leaves the page as it was, which
        // ends the loop at the chapter's end.
        do {
            tap(pageView, pageView.width * 0.9f)
        } while (page(read) != pages.last() && pages.add(page(read)))
        assertTrue(pages.size > 1)
        // A set the same size as the list means no page was seen twice while moving forward.
        assertEquals(pages.size, pages.toSet().size)
        // Going back from the second-to-last page to index 0, each left tap at 10% of the width
        // must show exactly the page recorded at that index.
        for (i in pages.size - 2 downTo 0) {
            tap(pageView, pageView.width * 0.1f)
            assertEquals(pages[i], page(read))
        }
    }

    @Test
    fun cataloguePickShowsChapterAndIsRemembered() {
        val info = openFirstStoreRow()
        val book = info.bookinfo!!
        val reader = freeRead(info)
        val read = reader.get()
        // With no saved progress, a fresh reader opens on the first chapter.
        assertEquals("第1章 初入江湖", page(read)[0])
        read.findViewById<View>(R.id.reader_catalogue).performClick()
        // The reader is paused while the catalogue is in front, and its title is checked only
        // after resume() at the end of this block.
        reader.pause()
        val marks = next(read, MarksActivity::class.java)
        val list = marks.findViewById<ListView>(R.id.listviw_bookchapter)
        assertEquals(12, list.adapter.count)
        val green = marks.getColor(R.color.greenText)
        val rows = (0 until 12).map { list.adapter.getView(it, null, list).findViewById<TextView>(R.id.catalogue_tv) }
        // Of the 12 catalogue rows, only row 0, the chapter being read, uses the green text
        // colour.
        assertEquals(listOf(0), rows.indices.filter { rows[it].currentTextColor == green })
        list.performItemClick(list.adapter.getView(4, null, list), 4, 4)
        waitFor { marks.isFinishing }
        // Picking index 4 finishes MarksActivity and changes the reader's page even before the
        // reader resumes.
        assertEquals("第5章 长街对决", page(read)[0])
        reader.resume()
        assertEquals(book.obookname + "  第5章 长街对决", chapterName(read))

        // next time the book opens on the picked chapter, shown green in the catalogue
        val again = freeRead(info).get()
        assertEquals("第5章 长街对决", page(again)[0])
        again.findViewById<View>(R.id.reader_catalogue).performClick()
        val marks2 = next(again, MarksActivity::class.java)
        val list2 = marks2.findViewById<ListView>(R.id.listviw_bookchapter)
        assertEquals(green, list2.adapter.getView(4, null, list2).findViewById<TextView>(R.id.catalogue_tv).currentTextColor)
    }
}
