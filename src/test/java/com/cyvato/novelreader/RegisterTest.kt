/*
 * Robolectric tests of LogInAndReSetActivity in its register and password-reset modes, each opened
 * from a link on LogedActivity. send fills the form in the order the flow needs: the phone number,
 * a code request, the code the test server last sent by SMS, the password, and then submit.
 * Requesting a code starts a countdown of about 90 seconds on the code button. Any test that asks
 * for a second code therefore advances the main looper past that countdown first.
 */
package com.cyvato.novelreader

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.cyvato.novelreader.View.LogInAndReSetActivity
import com.cyvato.novelreader.View.LogedActivity
import com.cyvato.novelreader.View.PersonActivity
import com.cyvato.novelreader.View.XieyiActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class RegisterTest {

    /** LogedActivity's link [link] opened, as the user taps it. */
    private fun open(link: Int): LogInAndReSetActivity {
        // freshApp runs before each open, so every test starts from a newly reset app.
        freshApp()
        val loged = Robolectric.buildActivity(LogedActivity::class.java).setup().get()
        loged.findViewById<View>(link).performClick()
        return next(loged, LogInAndReSetActivity::class.java)
    }

    private fun text(a: Activity, id: Int, s: String) = a.findViewById<EditText>(id).setText(s)

    /** Asks for a code for [phone] and sends the form with the server's code (or [code]). */
    private fun send(a: Activity, phone: String, password: String, code: String? = null) {
        text(a, R.id.logandset_moblenumber, phone)
        a.findViewById<View>(R.id.logandset_code_btn).performClick()
        waitFor { toastText() == "发送验证码" }
        text(a, R.id.logandset_code, code ?: TestServer.server.lastSmsCode(phone)!!)
        text(a, R.id.logandset_password, password)
        a.findViewById<View>(R.id.logandset_btn).performClick()
    }

    @Test
    fun registerOpensPersonLoggedIn() {
        val reg = open(R.id.loged_login)
        assertEquals("手机注册", reg.findViewById<TextView>(R.id.logandset_title).text.toString())
        send(reg, "13711110101", "newpw1")
        waitFor { shadowOf(reg).peekNextStartedActivity() != null }
        val person = next(reg, PersonActivity::class.java)
        val app = MyApplication.instance!!
        // The logged-in flag and the balance text are awaited rather than asserted, because both
        // are set after PersonActivity starts.
        waitFor { app.isloged && person.findViewById<TextView>(R.id.person_howmoney_value).text == "0" }
        assertEquals("13711110101", person.findViewById<TextView>(R.id.person_name).text.toString())
        assertEquals(0, TestServer.server.balance("13711110101"))
    }

    @Test
    fun codeButtonCountsDownAndBadNumberBadCodeExistingAccountAreRefused() {
        val reg = open(R.id.loged_login)
        val btn = reg.findViewById<Button>(R.id.logandset_code_btn)
        // A five-digit number fails the format check, yet the button still disables and starts
        // counting down, showing 89 or 90 depending on whether a tick has passed.
        text(reg, R.id.logandset_moblenumber, "12345")
        btn.performClick()
        waitFor { toastText() == "手机号码格式不对" }
        assertFalse(btn.isEnabled)
        assertTrue(btn.text.toString().toInt() in 89..90)
        // Idling 91 seconds of main-looper time runs the countdown out, so the button is enabled
        // again and shows its original label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(91))
        assertTrue(btn.isEnabled)
        assertEquals("获取验证码", btn.text.toString())

        send(reg, "13711110102", "pw", "000000x")
        waitFor { ShadowToast.showedToast("短信验证码错误") }
        // The balance is -1 here, not the 0 a new account shows in registerOpensPersonLoggedIn, so
        // the wrong code created no account.
        assertEquals(-1, TestServer.server.balance("13711110102"))

        TestServer.server.addAccount("13711110103", "old")
        // The send at the wrong-code step started another countdown, so it must run out before a
        // code can be requested again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(91))
        send(reg, "13711110103", "pw")
        waitFor { toastText() == "账号已存在" }
        // Refusing an existing account starts no activity.
        assertNull(shadowOf(reg).peekNextStartedActivity())
    }

    @Test
    fun resetSetsTheNewPassword() {
        TestServer.server.addAccount("13711110104", "oldpw")
        val reset = open(R.id.loged_reset)
        assertEquals("忘记密码", reset.findViewById<TextView>(R.id.logandset_title).text.toString())
        send(reset, "13711110104", "brandnew")
        waitFor { shadowOf(reset).peekNextStartedActivity() != null }
        // After a reset only the started intent is checked; the new password is then proven by
        // logging in through a new LogedActivity, which finishes on success.
        assertEquals(PersonActivity::class.java.name, shadowOf(reset).peekNextStartedActivity().component!!.className)
        val loged = Robolectric.buildActivity(LogedActivity::class.java).setup().get()
        loged.findViewById<EditText>(R.id.loged_moble).setText("13711110104")
        loged.findViewById<EditText>(R.id.loged_password).setText("brandnew")
        loged.findViewById<View>(R.id.loged_button).performClick()
        waitFor { loged.isFinishing }
        assertTrue(MyApplication.instance!!.isloged)
    }

    @Test
    fun agreementFromTheRegisterScreen() {
        val reg = open(R.id.loged_login)
        reg.findViewById<View>(R.id.logandset_xieyi).performClick()
        val xieyi = next(reg, XieyiActivity::class.java)
        assertTrue(texts(xieyi.window.decorView).any { it.contains("注册或登录即表示您同意") })
        xieyi.findViewById<View>(R.id.xieyi_back).performClick()
        assertTrue(xieyi.isFinishing)
    }

    /**
     * texts walks the view tree depth first and collects the text of every TextView, including
     * Button and EditText subclasses. Other leaves add nothing.
     */
    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }
}
