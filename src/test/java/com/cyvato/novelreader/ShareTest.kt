/*
 * Robolectric tests of the drawer's share item. share records every request MainActivity sends to
 * the WeChat SDK and still forwards each call to the real API. Replies are then fed back with
 * shareReply. A logged-in user is credited 30 coins for the first successful share of the day, and
 * later shares that day credit nothing. A logged-out user gets a login prompt instead of a share.
 */
package com.cyvato.novelreader

import android.content.DialogInterface
import android.support.v7.app.AlertDialog
import com.cyvato.novelreader.View.LogedActivity
import com.cyvato.novelreader.View.MainActivity
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class ShareTest {


    /** Taps drawer 分享; returns what MainActivity handed to the SDK (which still gets it). */
    private fun share(main: MainActivity): List<BaseReq> {
        val sent = mutableListOf<BaseReq>()
        val real = main.msgApi
        // The dynamic proxy records the argument of each sendReq call and passes every call on to
        // the real API; args is null for methods without parameters, so an empty array is used
        // then.
        val api = Proxy.newProxyInstance(IWXAPI::class.java.classLoader, arrayOf(IWXAPI::class.java)) { _, m, args ->
            if (m.name == "sendReq") sent.add(args[0] as BaseReq)
            m.invoke(real, *(args ?: arrayOf()))
        } as IWXAPI
        // msgApi is a Kotlin lazy property, so its backing field msgApi$delegate is replaced with
        // lazyOf(api), making later reads return the proxy. This must happen before the menu
        // action runs.
        MainActivity::class.java.getDeclaredField("msgApi\$delegate").apply { isAccessible = true }.set(main, lazyOf(api))
        main.navigationView!!.menu.performIdentifierAction(R.id.navItem5, 0)
        return sent
    }

    @Test
    fun momentsShareRewardsOnceADay() {
        val phone = "13722220020"
        login(phone)
        // single() fails unless exactly one request was sent.
        val req = share(openMain()).single() as SendMessageToWX.Req
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene)
        assertTrue(req.message.mediaObject is WXWebpageObject && req.message.thumbData.isNotEmpty() && req.checkArgs())
        // A cancelled reply (-2) credits nothing; the first success credits 30; a second success
        // the same day shows only the daily-limit toast.
        shareReply(-2)
        assertEquals(0, TestServer.server.balance(phone))
        shareReply(0)
        assertEquals("感谢您的分享，请查收阅读币", toastText())
        assertEquals(30, TestServer.server.balance(phone))
        shareReply(0)
        assertEquals("每天仅限分享一次，请明天再来", toastText())
        assertEquals(30, TestServer.server.balance(phone))
    }

    @Test
    fun loggedOutPromptsLogin() {
        val main = openMain()
        // When logged out, nothing is sent and an alert appears, whose positive button leads to
        // LogedActivity.
        assertTrue(share(main).isEmpty())
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { shadowOf(main).peekNextStartedActivity() != null }
        next(main, LogedActivity::class.java)
    }
}
