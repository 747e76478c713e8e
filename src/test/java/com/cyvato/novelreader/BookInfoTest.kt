/*
 * Checks the book details screen through the real UI under Robolectric. A store row or a banner is
 * tapped in MainActivity, and the BookInfoActivity it starts is inspected: the list header for the
 * book's texts, tags and add button, the rows after it for the author's other works, and the add
 * button again when the screen is reopened with the same intent.
 */
package com.cyvato.novelreader

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import android.support.v4.view.ViewPager
import com.cyvato.novelreader.Adapter.StoreViewpagerAdapter
import com.cyvato.novelreader.Utils.FreeBookBean
import com.cyvato.novelreader.View.BookInfoActivity
import com.cyvato.novelreader.View.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BookInfoTest {


    /** Launches the app and taps the first store row; returns the details it opens. */
    private fun openFirstStoreRow(): BookInfoActivity {
        val main = openMain()
        val store = main.findViewById<ListView>(R.id.bookstore_listview)
        // Row 1 is clicked, so at least two rows must have loaded first.
        waitFor { store.adapter.count > 1 }
        store.performItemClick(store.adapter.getView(1, null, store), 1, 1)
        return next(main, BookInfoActivity::class.java)
    }

    /**
     * Walks the tree depth first in child order; views other than TextViews add nothing.
     */
    private fun texts(v: View): List<String> = if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
    else listOfNotNull((v as? TextView)?.text?.toString())

    @Test
    fun storeRowShowsDetailsAndAddsToShelfOnce() {
        val info = openFirstStoreRow()
        val book: FreeBookBean = info.bookinfo!!
        val list = info.findViewById<ListView>(R.id.bookinfo_listview)
        waitFor { list.adapter.count > 1 }
        val header = list.getChildAt(0)
        val shown = texts(header)
        // Each string must equal the whole text of some TextView in the header, not just appear
        // inside one; t is also the failure message.
        for (t in listOf(book.obookname, "作者：" + book.author, "分类：" + book.bookSort, book.intro, book.author + "的其他作品"))
            assertTrue(t, t in shown)
        // Tags are keywords split on single spaces, one view each, in order: keywords "a b" must
        // show as "a" then "b".
        assertEquals(book.keywords.split(" "), texts(header.findViewById<LinearLayout>(R.id.bookinfo_biaoqian_layout)))
        // the author's other books, the shown one left out
        val others = (1 until list.adapter.count).map { list.adapter.getItem(it) as FreeBookBean }
        // Items are read from position 1 because position 0 is the header; the test data gives two
        // such books.
        assertEquals(2, others.size)
        assertTrue(others.all { it.author == book.author && it.bookId != book.bookId })

        val add = header.findViewById<View>(R.id.addshelf)
        val addText = header.findViewById<TextView>(R.id.addshelf_txt)
        assertEquals("加入书架", addText.text)
        add.performClick()
        assertEquals("添加成功", toastText())
        assertEquals("已添加", addText.text)
        // A second tap on the same header is refused and must not add a second copy.
        add.performClick()
        assertEquals("请不要重复添加", toastText())
        val app = MyApplication.instance!!
        assertEquals(1, app.myShelf.count { it.bookId == book.bookId })

        // opened again: shown as added, no way to add it
        val again = Robolectric.buildActivity(BookInfoActivity::class.java, info.intent).setup().get()
        val header2 = again.findViewById<ListView>(R.id.bookinfo_listview).getChildAt(0)
        assertEquals("已添加", header2.findViewById<TextView>(R.id.addshelf_txt).text)
        // Not just disabled: the reopened header's add view carries no click listener at all.
        assertFalse(header2.findViewById<View>(R.id.addshelf).hasOnClickListeners())
    }

    @Test
    fun bannerOpensItsBookDetails() {
        val main = openMain()
        val pager = main.findViewById<ViewPager>(R.id.header_viewpager)
        // One index serves both the pager's view list and the app's bannerList, so both must hold
        // the banners in the same order.
        val shown = pager.currentItem
        (pager.adapter as StoreViewpagerAdapter).list[shown]!!.performClick()
        // The start is not recorded at once after the click, so the test waits for it before
        // taking the activity.
        waitFor { shadowOf(main).peekNextStartedActivity() != null }
        val info = next(main, BookInfoActivity::class.java)
        assertEquals(MyApplication.instance!!.bannerList!![shown].bookid, info.bookinfo!!.bookId)
        assertTrue(info.bookinfo!!.obookname.isNotEmpty())
    }
}
