/*
 * Exercises the main screen's navigation drawer under Robolectric, where nothing advances on its
 * own: each action is followed by idling the main looper, and the drawer's slide has to be pushed
 * by settle before isDrawerOpen changes. Tests cover where each item leads while logged out and
 * logged in, the cache item emptying both cache folders, and the back key closing the drawer
 * first, then needing two presses within two seconds to finish.
 */
package com.cyvato.novelreader

import android.content.DialogInterface
import android.os.Looper
import android.support.design.widget.NavigationView
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.AlertDialog
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import com.cyvato.novelreader.View.HelpFeelBackActivity
import com.cyvato.novelreader.View.LogedActivity
import com.cyvato.novelreader.View.MainActivity
import com.cyvato.novelreader.View.PersonActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DrawerTest {


    /** Taps a drawer item; returns the latest alert dialog shown (the one the item opens, if it opens one). */
    private fun tap(main: MainActivity, item: Int): AlertDialog? {
        // Runs the menu item as if it had been picked.
        main.findViewById<NavigationView>(R.id.navigation).menu.performIdentifierAction(item, 0)
        ShadowLooper.idleMainLooper()
        // Dialogs shown earlier in the test stay in this list, so for an item that opens none the
        // result may be an older dialog.
        return ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().lastOrNull()
    }

    private fun yes(dialog: AlertDialog?) {
        dialog!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
    }

    /** Robolectric draws no frames: the drawer's slide is settled as a frame after it would. */
    private fun settle(drawer: DrawerLayout) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // computeScroll steps the drawer's drag helpers toward their resting place, which would
        // otherwise wait for a drawn frame.
        drawer.computeScroll()
        ShadowLooper.idleMainLooper()
    }

    private fun back(main: MainActivity) {
        // Both halves are needed: the activity handles back on key up, and only for a press it saw
        // go down.
        main.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        main.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun drawerItemsWhileLoggedOut() {
        val main = openMain()
        val drawer = main.findViewById<DrawerLayout>(R.id.activity_main)
        val nav = main.findViewById<NavigationView>(R.id.navigation)
        main.findViewById<View>(R.id.main_menu).performClick()
        settle(drawer)
        assertTrue(drawer.isDrawerOpen(nav))
        nav.getHeaderView(0).findViewById<View>(R.id.nav_header_img).performClick()
        next(main, LogedActivity::class.java)
        val my = tap(main, R.id.navItem1)
        // While logged out, the first item asks for login instead of opening the personal page.
        assertEquals("是否登录？", my!!.findViewById<TextView>(android.R.id.message)!!.text)
        yes(my)
        next(main, LogedActivity::class.java)
        tap(main, R.id.navItem2)
        next(main, HelpFeelBackActivity::class.java)
        val text = tap(main, R.id.navItem4)!!.findViewById<TextView>(android.R.id.message)!!.text
        assertEquals(main.getString(R.string.shengming), text.toString())
    }

    @Test
    fun myOpensPersonWhenLoggedIn() {
        login("13733330001")
        val main = openMain()
        tap(main, R.id.navItem1)
        next(main, PersonActivity::class.java)
    }

    @Test
    fun clearCacheEmptiesTheCacheFolders() {
        val main = openMain()
        val dirs = listOf(main.cacheDir, main.externalCacheDir!!)
        for (dir in dirs) {
            File(dir, "sub").mkdirs()
            File(dir, "sub/a.jpg").writeText("x")
            File(dir, "b.tmp").writeText("y")
        }
        yes(tap(main, R.id.navItem3))
        assertEquals("清理成功", toastText())
        // An empty listing means the sub folder went too, not only the loose files.
        for (dir in dirs) assertEquals(0, dir.list()!!.size)
    }

    @Test
    fun backTwiceWithinTwoSecondsExits() {
        val main = openMain()
        val drawer = main.findViewById<DrawerLayout>(R.id.activity_main)
        val nav = main.findViewById<View>(R.id.navigation)
        main.findViewById<View>(R.id.main_menu).performClick()
        settle(drawer)
        assertTrue(drawer.isDrawerOpen(nav))
        back(main)
        settle(drawer)
        assertFalse(drawer.isDrawerOpen(nav))
        // The back press that closed the drawer must not count toward exiting.
        assertFalse(ShadowToast.showedToast("再按一次退出程序"))
        back(main)
        assertEquals("再按一次退出程序", toastText())
        Thread.sleep(2300) // the app resets its flag on a java.util.Timer: real time, not SystemClock
        ShadowToast.reset()
        // With the window over, this press starts a new round: the toast shows again and nothing
        // finishes.
        back(main)
        assertEquals("再按一次退出程序", toastText())
        assertFalse(main.isFinishing)
        back(main)
        assertTrue(main.isFinishing)
    }
}
