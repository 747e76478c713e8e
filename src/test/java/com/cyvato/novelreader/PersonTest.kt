/*
 * Covers the personal page and its two history lists, BugListActivity and RechargeListActivity.
 * While logged out, every entry asks for login. After login the page shows the account and the
 * server's coin balance, and each list loads page by page as it is pushed up at its end, until a
 * last push brings the all-loaded toast. push drives SuperSwipeRefreshLayout with raw touch
 * events, so paging takes the same gesture path a finger would.
 */
package com.cyvato.novelreader

import android.app.Activity
import android.content.DialogInterface
import android.os.SystemClock
import android.support.v7.app.AlertDialog
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.cyvato.novelreader.View.BugListActivity
import com.cyvato.novelreader.View.LogedActivity
import com.cyvato.novelreader.View.MainActivity
import com.cyvato.novelreader.View.PersonActivity
import com.cyvato.novelreader.View.RechargeListActivity
import com.github.nuptboyzhb.lib.SuperSwipeRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PersonTest {

    /** The login prompt shown last: its message, then 是 taken. */
    private fun acceptPrompt(): String {
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val msg = dialog.findViewById<TextView>(android.R.id.message)!!.text.toString()
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idles so that whatever the button starts has happened before the caller checks.
        ShadowLooper.idleMainLooper()
        return msg
    }

    @Test
    fun personalCentreAsksForLoginThenShowsAccountAndServerBalance() {
        val main = openMain()
        main.navigationView!!.menu.performIdentifierAction(R.id.navItem1, 0)
        assertEquals("是否登录？", acceptPrompt())
        val loged = next(main, LogedActivity::class.java)
        TestServer.server.addAccount("13711110201", "pw201")
        logIn(loged, "13711110201", "pw201")
        // coins from the daily sign-in
        main.findViewById<View>(R.id.main_qiandao).performClick()
        // The sign-in result arrives later, so the test waits for its toast.
        waitFor { toastText() == "签到成功,请查询阅读币" }

        main.navigationView!!.menu.performIdentifierAction(R.id.navItem1, 0)
        val person = next(main, PersonActivity::class.java)
        val money = person.findViewById<TextView>(R.id.person_howmoney_value)
        waitFor { money.text.isNotEmpty() }
        assertEquals(TestServer.server.balance("13711110201").toString(), money.text.toString())
        // A new account signed in once holds 10 coins on the test server.
        assertEquals("10", money.text.toString())
        assertEquals("13711110201", person.findViewById<TextView>(R.id.person_name).text.toString())
    }

    /**
     * Unlike a bare submit, returns only once the login screen has finished.
     */
    private fun logIn(loged: Activity, phone: String, password: String) {
        loged.findViewById<EditText>(R.id.loged_moble).setText(phone)
        loged.findViewById<EditText>(R.id.loged_password).setText(password)
        loged.findViewById<View>(R.id.loged_button).performClick()
        waitFor { loged.isFinishing }
    }

    /**
     * A null view, as getChildAt gives before rows exist, yields an empty list instead of
     * throwing.
     */
    private fun texts(v: View?): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /** Scrolls the list to its end and pushes it up there, as a finger does. */
    private fun push(list: ListView, layout: SuperSwipeRefreshLayout) {
        list.setSelection(list.adapter.count - 1)
        // Waits until the last row is actually the last visible one before the gesture.
        waitFor { list.lastVisiblePosition == list.adapter.count - 1 }
        // One timestamp serves as both down time and event time for all four events.
        val t = SystemClock.uptimeMillis()
        // The finger goes down at y 400 and moves up to 100, a 300-pixel upward drag at the list's
        // end.
        for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 400f, MotionEvent.ACTION_MOVE to 300f,
                MotionEvent.ACTION_MOVE to 100f, MotionEvent.ACTION_UP to 100f))
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 100f, y, 0))
    }

    /** Pages the list to its end; the newest record, shown first, holds [newest]. */
    private fun pageToTheEnd(list: ListView, layout: SuperSwipeRefreshLayout, counts: List<Int>, newest: String) {
        // Cleared so the final toast check sees only a toast from this paging.
        ShadowToast.reset()
        waitFor { list.adapter.count == counts[0] && newest in texts(list.getChildAt(0)) }
        // For example, counts 10, 20, 23 mean the first page shows 10 rows, one push makes 20,
        // another makes 23, and a third push gives the toast.
        for (n in counts.drop(1)) {
            push(list, layout)
            waitFor { list.adapter.count == n }
        }
        push(list, layout)
        waitFor { toastText() == "已获取全部数据" }
    }

    @Test
    fun historiesPageToTheEndAndAskForLoginWhenLoggedOut() {
        freshApp()
        // pushed up before any page has come (none can): nothing to page from
        TestServer.down {
            val bugs = Robolectric.buildActivity(BugListActivity::class.java).setup().get()
            // With no rows, setSelection gets -1 and lastVisiblePosition is awaited at -1.
            push(bugs.findViewById(R.id.buglist_listview), bugs.findViewById(R.id.buglist_super))
            val recharges = Robolectric.buildActivity(RechargeListActivity::class.java).setup().get()
            push(recharges.findViewById(R.id.rechargelist_listview), recharges.findViewById(R.id.rechrgelist_superlayout))
            // No toast: a push with nothing loaded does not report the list as complete.
            assertNull(toastText())
        }
        val out = Robolectric.buildActivity(PersonActivity::class.java).setup().get()
        assertEquals("立即登录", out.findViewById<TextView>(R.id.person_name).text.toString())
        out.findViewById<View>(R.id.person_bugnote).performClick()
        assertEquals("是否登录？", acceptPrompt())
        out.findViewById<View>(R.id.person_givemomneynote).performClick()
        assertEquals("是否登录？", acceptPrompt())

        // No addAccount precedes this, so the test server must already know this account.
        logIn(Robolectric.buildActivity(LogedActivity::class.java).setup().get(), "13800138000", "123456")
        val person = Robolectric.buildActivity(PersonActivity::class.java).setup().get()
        person.findViewById<View>(R.id.person_bugnote).performClick()
        val bugs = next(person, BugListActivity::class.java)
        // Two pages, 10 then 12 rows, with the newest row showing 25.
        pageToTheEnd(bugs.findViewById(R.id.buglist_listview), bugs.findViewById(R.id.buglist_super), listOf(10, 12), "25")
        person.findViewById<View>(R.id.person_givemomneynote).performClick()
        val recharges = next(person, RechargeListActivity::class.java)
        // Three pages, 10, 20 then 23 rows, with the newest row showing 15.00.
        pageToTheEnd(recharges.findViewById(R.id.rechargelist_listview), recharges.findViewById(R.id.rechrgelist_superlayout),
                listOf(10, 20, 23), "15.00")
    }
}
