/*
 * Robolectric tests of the bookshelf page in MainActivity. The DragGridView lists local books from
 * LitePal BookList rows first, then the online books in app.myBookShelf. touch simulates short
 * taps and long presses by holding for a set span of main-looper time, and idle advances that
 * looper so posted work runs. A long press shows a delete button on each item. Deleting a local
 * book removes its BookList row, and deleting a shelf book empties app.myBookShelf and
 * app.myShelf.
 */
package com.cyvato.novelreader

import android.os.Looper
import android.os.SystemClock
import android.support.v4.view.ViewPager
import android.support.v7.app.AlertDialog
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.cyvato.novelreader.Utils.FreeBookBean
import com.cyvato.novelreader.Utils.Reader.ReadActivity
import com.cyvato.novelreader.Utils.Reader.db.BookList
import com.cyvato.novelreader.Utils.Reader.util.PageFactory
import com.cyvato.novelreader.Utils.Reader.view.DragGridView
import com.cyvato.novelreader.View.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.litepal.crud.DataSupport
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ShelfTest {

    @Test
    fun listsLocalThenShelfBooksAndOpensEach() {
        val app = freshApp()
        localBook(app, "本地书", "第一章 开篇\n本地书的正文")
        app.myBookShelf = arrayListOf(FreeBookBean("", "", "玄幻", 101, "苍穹神帝", "", "", false))
        val main = shelfPage()
        val grid = main.findViewById<DragGridView>(R.id.bookShelf)
        // The local book comes before the shelf book in the grid.
        assertEquals(listOf("本地书", "苍穹神帝"), names(grid))

        touch(grid, 0, 0)
        val local = next(main, ReadActivity::class.java)
        assertEquals("本地书", local.findViewById<TextView>(R.id.reader_title).text.toString())
        assertEquals("第一章 开篇", PageFactory.getInstance(local).currentLines.first())

        // The wait allows 3000 ms, more than the stated 2 s, for the shelf to accept taps again.
        waitFor(3000) { !main.outlineshelf.isItemClcik } // taps count again 2 s later
        touch(grid, 1, 0)
        assertEquals(0, main.outlineshelf.booklist[1].id) // the tapped book keeps its own row id
        waitFor { shadowOf(main).peekNextStartedActivity() != null }
        val online = next(main, ReadActivity::class.java)
        // An online book with no saved progress opens at chapter 1.
        assertEquals("苍穹神帝  第1章 初入江湖", online.findViewById<TextView>(R.id.reader_title).text.toString())
    }

    @Test
    fun longPressShowsDeleteButtonsThatBackOrLeavingHideAndDeleteRemoves() {
        val app = freshApp()
        localBook(app, "本地书", "正文")
        app.myBookShelf = arrayListOf(FreeBookBean("", "", "玄幻", 101, "苍穹神帝", "", "", false))
        val main = shelfPage()
        val grid = main.findViewById<DragGridView>(R.id.bookShelf)
        val pager = main.findViewById<ViewPager>(R.id.viewPager)

        // Holding for 1000 ms passes the 500 ms long-press threshold, so the delete buttons show
        // on both items and nothing is opened.
        touch(grid, 0, 1000)
        assertEquals(listOf(View.VISIBLE, View.VISIBLE), deleteButtons(grid))
        assertNull(shadowOf(main).peekNextStartedActivity())
        // The first back press only hides the delete buttons and uses up the key, so no exit toast
        // appears.
        back(main)
        assertEquals(listOf(View.GONE, View.GONE), deleteButtons(grid))
        assertFalse(ShadowToast.showedToast("再按一次退出程序"))
        // With no delete buttons the back key is the activity's again.
        back(main)
        assertEquals("再按一次退出程序", toastText())

        touch(grid, 1, 1000)
        // Turning the pager away from the shelf page also hides the delete buttons.
        pager.currentItem = 0
        idle(100)
        assertEquals(listOf(View.GONE, View.GONE), deleteButtons(grid))

        pager.currentItem = 1
        touch(grid, 0, 1000)
        // Deleting the shelf book at index 1 leaves only the local book and empties both
        // app.myBookShelf and app.myShelf.
        grid.getChildAt(1).findViewById<View>(R.id.reader_shelf_delete).performClick()
        idle(100)
        assertEquals(listOf("本地书"), names(grid))
        assertTrue(app.myBookShelf!!.isEmpty())
        assertTrue(app.myShelf.isEmpty())
        grid.getChildAt(0).findViewById<View>(R.id.reader_shelf_delete).performClick()
        idle(100)
        assertEquals(0, grid.adapter.count)
        assertTrue(DataSupport.findAll(BookList::class.java).isEmpty())
    }

    @Test
    fun localBookWhoseFileIsGoneOffersDeletion() {
        val app = freshApp()
        val gone = File(app.filesDir, "不见了.txt")
        // The BookList row points at a file that is never written, so tapping the book raises the
        // delete prompt, which shows the path followed by the message.
        BookList().apply { bookname = "不见了"; bookpath = gone.absolutePath }.save()
        app.myBookShelf = arrayListOf(FreeBookBean("", "", "玄幻", 101, "苍穹神帝", "", "", false))
        val main = shelfPage()
        val grid = main.findViewById<DragGridView>(R.id.bookShelf)

        touch(grid, 0, 0)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(gone.absolutePath + "文件不存在，是否删除该书本？",
            dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        idle(100)
        assertTrue(DataSupport.findAll(BookList::class.java).isEmpty())
        // the shelf book stays
        assertEquals(listOf("苍穹神帝"), names(grid))
        // The wait dialog is gone and the shelf takes taps again.
        assertFalse(ShadowDialog.getShownDialogs().any { it.isShowing })
        assertFalse(main.outlineshelf.isItemClcik)
    }

    /**
     * The file is written under filesDir and a BookList row is saved with its absolute path, so
     * the reader can open it.
     */
    private fun localBook(app: MyApplication, name: String, text: String) {
        val file = File(app.filesDir, "$name.txt")
        file.writeText(text)
        BookList().apply { bookname = name; bookpath = file.absolutePath }.save()
    }

    /** MainActivity turned to its shelf page. */
    private fun shelfPage(): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Pager page 1 is the shelf; the idle lets the page change settle and the grid lay out its
        // children.
        main.findViewById<ViewPager>(R.id.viewPager).currentItem = 1
        idle(100)
        return main
    }

    private fun names(grid: DragGridView) = items(grid) { (it.findViewById<View>(R.id.reader_shelf_name) as TextView).text.toString() }

    private fun deleteButtons(grid: DragGridView) = items(grid) { it.findViewById<View>(R.id.reader_shelf_delete).visibility }

    /**
     * items maps over the grid's laid-out children, not its adapter, so only attached item views
     * are counted.
     */
    private fun <T> items(grid: DragGridView, f: (View) -> T) = (0 until grid.childCount).map { f(grid.getChildAt(it)) }

    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** A finger on the grid item at [position], held [holdMs] (a long press from 500 ms). */
    private fun touch(grid: DragGridView, position: Int, holdMs: Long) {
        // The touch lands at the centre of the child at that position.
        val item = grid.getChildAt(position)
        val x = item.left + item.width / 2f
        val y = item.top + item.height / 2f
        val down = SystemClock.uptimeMillis()
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0))
        idle(holdMs)
        // DOWN and UP share the same downTime, and the UP event time is read after the idle, so
        // the hold length matches holdMs. The idle of 300 ms afterwards lets the click handlers
        // run.
        grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0))
        idle(300)
    }

    private fun back(main: MainActivity) {
        // The key goes through the decor view, so the views get the back key before the activity
        // does.
        main.window.decorView.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        main.window.decorView.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        idle(100)
    }
}
