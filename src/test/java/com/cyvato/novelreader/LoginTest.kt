/*
 * Logs in through LogedActivity against TestServer accounts. The drawer header shows the account
 * once MainActivity resumes and logs out after a confirm; a login uploads a non-empty local shelf,
 * and a later login with an empty shelf downloads it. Local checks catch empty fields, and server
 * answers tell a wrong password from an unknown account.
 */
package com.cyvato.novelreader

import android.app.Activity
import android.content.DialogInterface
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.cyvato.novelreader.Utils.FreeBookBean
import com.cyvato.novelreader.View.LogedActivity
import com.cyvato.novelreader.View.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginTest {

    /**
     * Only fills the form and submits; callers wait for the outcome themselves.
     */
    private fun fill(loged: Activity, phone: String, password: String) {
        loged.findViewById<EditText>(R.id.loged_moble).setText(phone)
        loged.findViewById<EditText>(R.id.loged_password).setText(password)
        loged.findViewById<View>(R.id.loged_button).performClick()
    }

    @Test
    fun drawerHeaderLogsInSyncsTheShelfAndLogsOut() {
        val launch = launchApp()
        waitFor { shadowOf(launch).peekNextStartedActivity() != null }
        // Built from the intent the launch screen started, with the controller kept for the pause
        // and resume below.
        val control = Robolectric.buildActivity(MainActivity::class.java, shadowOf(launch).nextStartedActivity).setup()
        val main = control.get()
        val app = MyApplication.instance!!
        val header = main.navigationView!!.getHeaderView(0)
        val name = header.findViewById<TextView>(R.id.username)
        assertEquals("立即登录", name.text.toString())
        TestServer.server.addAccount("13711110001", "secret1")
        // One local book, id 104, set before login so it can be found again after the second
        // login.
        app.myBookShelf = arrayListOf(FreeBookBean("", "", "", 104, "b", "", "", true))

        header.findViewById<View>(R.id.nav_header_img).performClick()
        val loged = next(main, LogedActivity::class.java)
        fill(loged, "13711110001", "secret1")
        waitFor { loged.isFinishing }
        assertTrue(app.isloged)
        assertEquals("13711110001", app.myAccount)
        // the shelf went to the server: a fresh login on an empty shelf reloads it from there
        app.myBookShelf = arrayListOf()
        val again = Robolectric.buildActivity(LogedActivity::class.java).setup().get()
        fill(again, "13711110001", "secret1")
        waitFor { again.isFinishing }
        // Exactly the book held before the first login comes back.
        assertEquals(listOf(104), app.myBookShelf!!.map { it.bookId })

        // The header is checked after a pause and resume, which is when it shows the account.
        control.pause().resume()
        assertEquals("13711110001", name.text.toString())
        header.findViewById<View>(R.id.nav_header_img).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Tapping the header while logged in asks first; its positive button logs out.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertFalse(app.isloged)
        assertEquals("立即登录", name.text.toString())
    }

    @Test
    fun emptyFieldsWrongPasswordAndUnknownAccount() {
        val app = freshApp()
        TestServer.server.addAccount("13711110002", "secret2")
        val loged = Robolectric.buildActivity(LogedActivity::class.java).setup().get()
        fill(loged, "", "x")
        // These two toasts are checked at once, with no wait on the server.
        assertEquals("请输入账号", toastText())
        fill(loged, "13711110002", "")
        assertEquals("请输入密码", toastText())
        fill(loged, "13711110002", "wrong")
        // showedToast matches any toast shown so far, not only the latest.
        waitFor { ShadowToast.showedToast("密码错误") }
        fill(loged, "13711110099", "secret2")
        waitFor { toastText() == "请先注册账号" }
        assertFalse(app.isloged)
        // A failed login leaves the screen open.
        assertFalse(loged.isFinishing)
    }
}
