/*
 * Robolectric tests of SearchActivity, opened from the search icon on the main screen. One button
 * on the screen either cancels or searches. Its label follows the search box: with the box empty
 * the button finishes the activity, and with text in the box it queries the server. Results are
 * read as FreeBookBean items from the result list's adapter.
 */
package com.cyvato.novelreader

import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.cyvato.novelreader.Utils.FlowLayout
import com.cyvato.novelreader.Utils.FreeBookBean
import com.cyvato.novelreader.View.BookInfoActivity
import com.cyvato.novelreader.View.MainActivity
import com.cyvato.novelreader.View.SearchActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SearchTest {

    /** The app launched, then MainActivity's search icon; hot keywords come from the launch. */
    private fun openSearch(): SearchActivity {
        val main = openMain()
        main.findViewById<android.view.View>(R.id.main_search).performClick()
        return next(main, SearchActivity::class.java)
    }

    private fun results(search: SearchActivity): List<FreeBookBean> {
        val list = search.findViewById<ListView>(R.id.search_list)
        // Items are read from the adapter, so every result counts whether or not a row for it is
        // laid out.
        return (0 until list.adapter.count).map { list.adapter.getItem(it) as FreeBookBean }
    }

    @Test
    fun hotKeywordFillsTheBoxAndItsResultOpensTheDetails() {
        val search = openSearch()
        val flow = search.findViewById<FlowLayout>(R.id.search_flowlayout)
        val button = search.findViewById<TextView>(R.id.search_cannel)
        assertTrue(flow.childCount > 0)
        assertEquals("取消", button.text)
        // Tapping the first hot keyword copies its text into the box, which switches the button's
        // label from 取消 to 搜索, so the same button then runs the query.
        val word = (flow.getChildAt(0) as TextView).text.toString()
        flow.getChildAt(0).performClick()
        assertEquals(word, search.findViewById<EditText>(R.id.search_edit).text.toString())
        assertEquals("搜索", button.text)
        button.performClick()
        val list = search.findViewById<ListView>(R.id.search_list)
        waitFor { list.visibility == android.view.View.VISIBLE }
        // Every result must contain the keyword in either its title or its author.
        assertTrue(results(search).all { it.obookname.contains(word) || it.author.contains(word) })
        // The list is measured and laid out so that getChildAt(0) returns an attached row to
        // click.
        list.measure(0, 0)
        list.layout(0, 0, 1080, 1920)
        list.performItemClick(list.getChildAt(0), 0, 0)
        val info = next(search, BookInfoActivity::class.java)
        // The details screen receives the first result as the "BookInfo" extra, compared with
        // equals.
        assertEquals(results(search)[0], info.intent.getSerializableExtra("BookInfo"))
    }

    @Test
    fun authorSearchNoMatchAndCancelOnEmptyBox() {
        val search = openSearch()
        val edit = search.findViewById<EditText>(R.id.search_edit)
        val button = search.findViewById<TextView>(R.id.search_cannel)
        edit.setText("苏清秋")
        button.performClick()
        waitFor { results(search).isNotEmpty() }
        // The author query returns exactly three books, all by that author.
        assertEquals(3, results(search).size)
        assertTrue(results(search).all { it.author == "苏清秋" })
        edit.setText("无此书名")
        button.performClick()
        waitFor { ShadowToast.showedToast("没有搜索到该信息") }
        // a failure the server reports closes the wait dialog too
        failNext("obook/book_list", "-1")
        button.performClick()
        waitFor { ShadowToast.showedToast("获取数据失败") }
        assertFalse(search.mypDialog!!.isShowing)
        // Clearing the box restores the 取消 label, so the next click finishes the activity instead
        // of searching.
        edit.setText("")
        assertEquals("取消", button.text)
        assertFalse(search.isFinishing)
        button.performClick()
        assertTrue(search.isFinishing)
    }
}
