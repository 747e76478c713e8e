/*
 * A Robolectric test of the sign-in button on the main screen. Sign-in is refused when logged out.
 * After login, the first sign-in raises the server balance and a second sign-in the same day
 * leaves it unchanged.
 */
package com.cyvato.novelreader

import android.view.View
import com.cyvato.novelreader.View.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SignInTest {

    private fun signIn(main: MainActivity): String? {
        // Clearing earlier toasts makes toastText null until this click shows a new one, so the
        // wait cannot return an old message.
        ShadowToast.reset()
        main.findViewById<View>(R.id.main_qiandao).performClick()
        waitFor { toastText() != null }
        return toastText()
    }

    @Test
    fun signInOnceADayOnlyWhenLoggedIn() {
        val main = openMain()
        assertEquals("请先登录，再签到", signIn(main))

        val phone = "13700000101"
        login(phone)
        val balance = TestServer.server.balance(phone)
        assertEquals("签到成功,请查询阅读币", signIn(main))
        val signed = TestServer.server.balance(phone)
        assertTrue(signed > balance)
        assertEquals("已签到，请明天再来", signIn(main))
        // The repeat sign-in leaves the balance at the value after the first sign-in.
        assertEquals(signed, TestServer.server.balance(phone))
    }
}
