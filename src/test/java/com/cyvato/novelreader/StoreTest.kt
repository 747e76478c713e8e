/*
 * Robolectric tests that compare the store list with what the server returns for the same request.
 * ask builds the request URL the way the app does and decrypts the reply; shown reads the book ids
 * under the list header; pushUp and loadMore drive the swipe layout to fetch one more page.
 * pagesToTheEnd walks the pages until a reply says none follow, then checks that one more push
 * gives the no-more toast and leaves the list unchanged. Each test opens MainActivity first, taps
 * a tab and only then pages through it.
 */
package com.cyvato.novelreader

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Looper
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.test.platform.app.InstrumentationRegistry
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable
import com.cyvato.novelreader.Adapter.StoreViewpagerAdapter
import com.cyvato.novelreader.Utils.DesdecryptDES
import com.cyvato.novelreader.Utils.FreeBookBean
import com.cyvato.novelreader.Utils.JsonUtils
import com.cyvato.novelreader.Utils.RetrofitUrl
import com.cyvato.novelreader.View.MainActivity
import com.github.nuptboyzhb.lib.SuperSwipeRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.net.URL
import java.time.Duration

/** The server's decrypted reply to the request the app builds for [path] with [kv]. */
private fun ask(app: MyApplication, path: String, vararg kv: Pair<String, String>): String =
    app.DesdecryptDES(URL(URL("http://127.0.0.1:${TestServer.port}/"), app.RetrofitUrl(hashMapOf("imei" to app.imei!!, *kv), path)).readText())

private fun openStore(): MainActivity {
    return openMain()
}

/**
 * Advances the main looper's clock by 50 ms and runs what falls due in that window, such as the
 * layout pass after setSelection.
 */
private fun frame() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

/** The book ids the store list shows, below its header. */
private fun shown(main: MainActivity): List<Int> {
    val list = main.findViewById<ListView>(R.id.bookstore_listview)
    // Header rows take positions 0 until headerViewsCount and are skipped. With one header and 10
    // books, count is 11 and positions 1 to 10 give the ids.
    return (list.headerViewsCount until list.count).map { (list.getItemAtPosition(it) as FreeBookBean).bookId }
}

/** The user scrolls the list to its end and pushes up past it. */
private fun pushUp(main: MainActivity) {
    val list = main.findViewById<ListView>(R.id.bookstore_listview)
    // Selecting the last row scrolls the list to its end, so it can no longer scroll down; the
    // swipe layout checks this before it treats an upward drag as a push.
    list.setSelection(list.count - 1)
    frame()
    val swipe = main.findViewById<SuperSwipeRefreshLayout>(R.id.swipe_refresh)
    val x = swipe.width / 2f
    val y = swipe.height * 0.8f
    // The finger goes from y up to y-30, which passes the touch slop, and then to y-300, the
    // distance that is released on ACTION_UP.
    for ((action, dy) in listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to 30f,
            MotionEvent.ACTION_MOVE to 300f, MotionEvent.ACTION_UP to 300f))
        // The events go through dispatchTouchEvent, so the layout's intercept sees them before the
        // list does.
        swipe.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y - dy, 0))
}

/** Pushes up and waits for the list to grow, or for a toast when it does not. */
private fun loadMore(main: MainActivity) {
    val before = shown(main).size
    // Clearing earlier toasts makes toastText() report only a toast raised by this push.
    ShadowToast.reset()
    pushUp(main)
    // Either outcome ends the wait; neither within 15 s throws "timed out".
    waitFor { shown(main).size > before || toastText() != null }
}

/** Checks the shown list is the server's pages of the request [kv], pushing up for each next one. */
private fun pagesToTheEnd(main: MainActivity, vararg kv: Pair<String, String>) {
    val app = MyApplication.instance!!
    val expected = ArrayList<Int>()
    var page = 1
    while (true) {
        // The same request is sent directly for each page with the tab's extra parameters, so
        // expected holds pages 1 to page in order.
        val reply = ask(app, app.tabBookUrl, "page_index" to "$page", *kv)
        expected += JsonUtils().getTabBookList(reply).map { it.bookId }
        // the title changes on the tap, the first page comes with the reply
        if (page == 1) runCatching { waitFor(5000) { shown(main) == expected } }
        assertEquals(expected, shown(main))
        // When the server says there is no next page, the loop ends before any push.
        if (!JsonUtils().getPageBean(reply).hashNextPage) break
        loadMore(main)
        page++
    }
    // Requires at least two pages, so that paging was really exercised.
    assertTrue(page > 1)
    // One push past the last page must raise the no-more-data toast and add nothing.
    loadMore(main)
    assertEquals("没有更多数据", toastText())
    assertEquals(expected, shown(main))
}

@RunWith(RobolectricTestRunner::class)
class StoreTest {

    @Test
    fun everyTabShowsItsBooksAndPagesOnPushUntilNoMore() {
        val main = openStore()
        val title = main.findViewById<TextView>(R.id.header_title)
        // Tab ids 0, 1, 3 and 4 go with these four header buttons; id 2 is the class tab in the
        // next test.
        for ((id, name, tab) in listOf(Triple(R.id.header_rank, "榜单", "0"), Triple(R.id.header_free, "免费小说", "1"),
                Triple(R.id.header_man, "男生频道", "3"), Triple(R.id.header_woman, "女生频道", "4"))) {
            main.findViewById<View>(id).performClick()
            assertEquals(name, title.text)
            pagesToTheEnd(main, "tab_id" to tab)
        }
        // a tab shown again starts over at its first page
        main.findViewById<View>(R.id.header_rank).performClick()
        val app = MyApplication.instance!!
        // Fetches pages 1 and 2 of tab 0. Only the first 10 ids may show after the tap, so the
        // books loaded earlier are dropped; one push then shows both pages.
        val rank = (1..2).flatMap { p -> JsonUtils().getTabBookList(ask(app, app.tabBookUrl, "page_index" to "$p", "tab_id" to "0")).map { it.bookId } }
        assertEquals(rank.take(10), shown(main))
        loadMore(main)
        assertEquals(rank, shown(main))
    }

    @Test
    fun classTabShowsTheGridAndAClassTapLoadsThatClass() {
        val main = openStore()
        val app = MyApplication.instance!!
        val title = main.findViewById<TextView>(R.id.header_title)
        val grid = main.findViewById<RecyclerView>(R.id.store_recyclerview)
        // The test uses sorts[0] and sorts[2], so the server must list at least three classes.
        val sorts = JsonUtils().getClass(ask(app, app.ClassUrl)).map { it.sortname }
        main.findViewById<View>(R.id.header_class).performClick()
        assertEquals(View.VISIBLE, grid.visibility)
        waitFor { title.text == sorts[0] }
        // Class pages are requested with tab_id 2 plus the class name.
        pagesToTheEnd(main, "tab_id" to "2", "sort_name" to sorts[0])
        // Lets the grid lay out; findViewHolderForAdapterPosition gives null for a position that
        // has not been bound yet.
        frame()
        assertEquals(sorts.size, grid.adapter!!.itemCount)
        val item = grid.findViewHolderForAdapterPosition(2)!!.itemView
        assertEquals(sorts[2], item.findViewById<TextView>(R.id.classitem_text).text)
        item.performClick()
        waitFor { title.text == sorts[2] }
        pagesToTheEnd(main, "tab_id" to "2", "sort_name" to sorts[2])
        // the class tab shown again starts over at its first class's first page
        main.findViewById<View>(R.id.header_rank).performClick()
        main.findViewById<View>(R.id.header_class).performClick()
        waitFor { title.text == sorts[0] }
        pagesToTheEnd(main, "tab_id" to "2", "sort_name" to sorts[0])
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun bannerAdvancesByItselfAndItsDotFollows() {
        val main = openStore()
        val pager = main.findViewById<ViewPager>(R.id.header_viewpager)
        val dots = main.findViewById<LinearLayout>(R.id.header_viewpager_dot_layout)
        val banners = JsonUtils().getBanner(MyApplication.instance!!.getBannervalue).size
        assertTrue(banners > 1)
        assertEquals(banners, pager.adapter!!.count)
        assertEquals(banners, dots.childCount)
        // Lists the indices of dots whose background came from R.mipmap.xuanzhong; the asserts
        // expect exactly the current page.
        fun selected() = (0 until banners).filter { shadowOf(dots.getChildAt(it).background).createdFromResId == R.mipmap.xuanzhong }
        for (step in 1..2) {
            val from = pager.currentItem
            assertEquals(listOf(from), selected())
            // Waits up to 8 s per step for one page of advance, wrapping with the modulo: with 3
            // banners, page 2 moves to 0.
            waitFor(8000) { pager.currentItem == (from + 1) % banners }
        }
        assertEquals(listOf(pager.currentItem), selected())
        // the shown page holds the server's picture for its banner (Glide decodes to RGB_565)
        val page = (pager.adapter as StoreViewpagerAdapter).list[pager.currentItem]!!
        val url = JsonUtils().getBanner(MyApplication.instance!!.getBannervalue)[pager.currentItem].picsrc
        // The served picture is decoded as RGB_565 so that pixel (0,0) is quantised the same way
        // as in Glide's bitmap.
        val served = BitmapFactory.decodeStream(URL(url).openStream(), null, BitmapFactory.Options().apply { inPreferredConfig = Bitmap.Config.RGB_565 })!!
        waitFor { page.drawable != null }
        assertEquals(served.getPixel(0, 0), (page.drawable as GlideBitmapDrawable).bitmap.getPixel(0, 0))
        // the carousel stops with its screen
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(main)
        val last = pager.currentItem
        // The timeout is the expected outcome here and runCatching absorbs it; any page change
        // within 5 s fails the assert below.
        runCatching { waitFor(5000) { pager.currentItem != last } }
        assertEquals(last, pager.currentItem)
    }
}
