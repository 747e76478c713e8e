/*
 * Robolectric tests of WeChat login. authReply builds WXEntryActivity and hands it an auth
 * response with the given error code and code. The first test swaps the login screen's api for a
 * proxy, checks the request it sends, and follows the reply to a logged-in session with a balance.
 * The second covers a cancel, an error and an unreachable server.
 */
package com.cyvato.novelreader

import android.view.View
import android.widget.TextView
import com.cyvato.novelreader.View.LogedActivity
import com.cyvato.novelreader.View.PersonActivity
import com.cyvato.novelreader.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class WeChatLoginTest {

    private fun authReply(errCode: Int, code: String? = null): WXEntryActivity {
        val entry = Robolectric.buildActivity(WXEntryActivity::class.java).setup().get()
        entry.onResp(SendAuth.Resp().apply { this.errCode = errCode; this.code = code })
        return entry
    }

    @Test
    fun authReplyLogsInWithNickname() {
        val app = freshApp()
        val loged = Robolectric.buildActivity(LogedActivity::class.java).setup().get()
        loged.findViewById<View>(R.id.wxloged).performClick()
        // Before the swap, the activity's own api reports WeChat as not installed.
        assertEquals("未安装微信客户端，请先下载", toastText())
        val sent = mutableListOf<Any>() // WeChat's part: installed, takes the request
        // The proxy answers true to every call, so the installed check and sendReq both succeed;
        // it records only sendReq's request.
        loged.api = Proxy.newProxyInstance(IWXAPI::class.java.classLoader, arrayOf(IWXAPI::class.java)) { _, m, args ->
            if (m.name == "sendReq") sent.add(args[0])
            true
        } as IWXAPI
        loged.findViewById<View>(R.id.wxloged).performClick()
        assertEquals("snsapi_userinfo", (sent.single() as SendAuth.Req).scope)
        val entry = authReply(0, "13722220010")
        waitFor { entry.isFinishing }
        assertTrue(app.isloged)
        // The nickname is the fixed prefix followed by the code this test's reply carries.
        assertEquals("微信用户13722220010", app.myAccount)
        assertTrue(loged.isFinishing)
        // the session is the WeChat account's: a share rewards it, and the personal centre reads its balance
        shareReply(0)
        val person = Robolectric.buildActivity(PersonActivity::class.java).setup().get()
        // One share reward shows as 30 coins in the personal centre, which loads its balance from
        // the server.
        waitFor { person.findViewById<TextView>(R.id.person_howmoney_value).text.toString() == "30" }
    }

    @Test
    fun cancelFailAndNoServer() {
        val app = freshApp()
        // Codes -2 and -1 each finish the entry activity at once with their own toast.
        assertEquals("已取消微信登录", authReply(-2).let { assertTrue(it.isFinishing); toastText() })
        assertEquals("调用微信登录异常", authReply(-1).let { assertTrue(it.isFinishing); toastText() })
        // down restarts the server on the same port afterwards, even when an assertion inside
        // throws.
        TestServer.down {
            val entry = authReply(0, "13722220011")
            waitFor { entry.isFinishing }
            assertEquals("与服务器通讯异常", toastText())
        }
        assertFalse(app.isloged)
    }
}
