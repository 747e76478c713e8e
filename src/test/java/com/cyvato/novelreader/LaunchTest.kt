/*
 * Checks the launch path against the local TestServer. ask builds the same encrypted request the
 * app sends for a path and its parameters, fetches it from the server and decrypts the reply, so
 * the values the app cached at startup can be compared with fresh replies. Without the server,
 * launch toasts and still opens MainActivity; a login flag the server does not back is cleared.
 */
package com.cyvato.novelreader

import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import com.cyvato.novelreader.Fragment.BookStoreFragment
import com.cyvato.novelreader.Fragment.OutlineShelffragment
import com.cyvato.novelreader.Utils.DesdecryptDES
import com.cyvato.novelreader.Utils.JsonUtils
import com.cyvato.novelreader.Utils.RetrofitUrl
import com.cyvato.novelreader.View.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.URL

/** The server's decrypted reply to the request the app builds for [path] with [kv]. */
private fun ask(app: MyApplication, path: String, vararg kv: Pair<String, String>): String =
    app.DesdecryptDES(URL(URL("http://127.0.0.1:${TestServer.port}/"), app.RetrofitUrl(hashMapOf("imei" to app.imei!!, *kv), path)).readText())

@RunWith(RobolectricTestRunner::class)
class LaunchTest {

    @Test
    fun withoutServerToastsAndStillOpensMain() = TestServer.down {
        val launch = launchApp()
        waitFor { shadowOf(launch).peekNextStartedActivity() != null }
        assertEquals("与服务器通讯异常", toastText())
        val main = next(launch, MainActivity::class.java)
        assertTrue(launch.isFinishing)
        val pager = main.findViewById<ViewPager>(R.id.viewPager)
        val tabs = main.findViewById<TabLayout>(R.id.tabLayout)
        // The store tab is shown first; the shelf sits at index 1.
        assertTrue(main.fragmentList[pager.currentItem] is BookStoreFragment)
        assertTrue(main.fragmentList[1] is OutlineShelffragment)
        assertEquals("书城", tabs.getTabAt(0)!!.text)
        assertEquals("书架", tabs.getTabAt(1)!!.text)
    }

    @Test
    fun withServerCachesEveryListAndOpensMain() {
        openMain()
        assertNull(toastText())
        val app = MyApplication.instance!!
        // Each book tab is the same tabBookUrl request for page 1 with a different tab_id.
        fun tab(id: String) = ask(app, app.tabBookUrl, "page_index" to "1", "tab_id" to id)
        assertEquals(ask(app, app.BannerUrl), app.getBannervalue)
        assertEquals(ask(app, app.ClassUrl), app.getClassvalue)
        // tab_id 1, 0, 3 and 4 back getFreeBookvalue, getRankvalue, getManvalue and getWoManvalue,
        // in that order.
        assertEquals(tab("1"), app.getFreeBookvalue)
        assertEquals(tab("0"), app.getRankvalue)
        assertEquals(tab("3"), app.getManvalue)
        assertEquals(tab("4"), app.getWoManvalue)
        assertEquals(ask(app, app.hotKey), app.getHotKey)
        // The cached ranking reply parses to ten books.
        assertEquals(10, JsonUtils().getTabBookList(app.getRankvalue).size)
    }

    @Test
    fun loginTheServerDoesNotKnowIsDroppedByTheShelfFetch() {
        // Marked logged in without any account on the server.
        freshApp().isloged = true
        openMain()
        assertFalse(MyApplication.instance!!.isloged)
    }
}
