/*
 * Follows a local .txt book from disk to the reader. The shelf tab's phone button opens
 * FileChooserActivity, which lists folders and .txt files only; picking a file stores a BookList
 * row and finishes, and MainActivity, paused meanwhile, shows the book on resume and opens it in
 * ReadActivity.
 */
package com.cyvato.novelreader

import android.os.Environment
import android.os.Looper
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.cyvato.novelreader.Utils.Reader.ReadActivity
import com.cyvato.novelreader.Utils.Reader.db.BookList
import com.cyvato.novelreader.Utils.Reader.filechooser.FileChooserActivity
import com.cyvato.novelreader.Utils.Reader.view.DragGridView
import com.cyvato.novelreader.View.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.litepal.crud.DataSupport
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ImportTest {

    @Test
    fun pickedTxtJoinsTheShelfAndOpensInTheReader() {
        val app = freshApp()
        app.myBookShelf = arrayListOf()
        val folder = File(Environment.getExternalStorageDirectory(), "小说").apply { mkdirs() }
        val book = File(folder, "远行.txt").apply { writeText("第一章 远行\n正文") }
        // A non-.txt file beside the book, which the chooser must leave out.
        File(folder, "说明.doc").writeText("不是书")
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        // Page 1 holds the shelf, where the import button is used.
        main.findViewById<ViewPager>(R.id.viewPager).currentItem = 1

        main.findViewById<View>(R.id.floatbtn_phone).performClick()
        // Paused as if covered by the chooser, so the resume later runs as it would on return.
        controller.pause()
        val chooser = next(main, FileChooserActivity::class.java)
        val list = chooser.findViewById<ListView>(R.id.reader_file_list)
        // Folders are listed with a trailing slash.
        pick(list, "小说/")
        assertEquals(listOf("..", "远行.txt"), rows(list))
        pick(list, "远行.txt")
        assertTrue(chooser.isFinishing)
        assertEquals(listOf(book.absolutePath), DataSupport.findAll(BookList::class.java).map { it.bookpath })

        controller.resume()
        // Runs work posted up to 100 ms ahead, giving the shelf time to refill before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        val grid = main.findViewById<DragGridView>(R.id.bookShelf)
        // The shelf shows the file name without its .txt suffix.
        assertEquals("远行", grid.getChildAt(0).findViewById<TextView>(R.id.reader_shelf_name).text.toString())
        grid.performItemClick(grid.getChildAt(0), 0, 0)
        val reader = next(main, ReadActivity::class.java)
        assertEquals("远行", reader.findViewById<TextView>(R.id.reader_title).text.toString())
    }

    private fun rows(list: ListView) = (0 until list.adapter.count).map { list.adapter.getItem(it).toString() }

    private fun pick(list: ListView, name: String) {
        // The name must be one of the listed rows.
        shadowOf(list).performItemClick(rows(list).indexOf(name))
    }
}
