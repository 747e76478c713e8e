/*
 * Robolectric tests of the WeChat Pay recharge path. RechargeActivity turns the server's prepay
 * order into a signed PayReq. WXPayEntryActivity turns the errCode of a PayResp into toasts and
 * checks the order with the server. The tests read balances from TestServer to confirm that no
 * coins are credited unless the server sees a paid order.
 */
package com.cyvato.novelreader

import android.view.View
import com.cyvato.novelreader.Utils.MD5
import com.cyvato.novelreader.View.PersonActivity
import com.cyvato.novelreader.View.RechargeActivity
import com.cyvato.novelreader.wxapi.WXPayEntryActivity
import com.tencent.mm.opensdk.modelpay.PayResp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class RechargeTest {

    /**
     * The PayResp is passed straight to onResp, as the SDK would do after a payment attempt, and
     * the activity is returned so its finishing state can be checked.
     */
    private fun payReply(errCode: Int): WXPayEntryActivity {
        val pay = Robolectric.buildActivity(WXPayEntryActivity::class.java).setup().get()
        pay.onResp(PayResp().apply { this.errCode = errCode })
        return pay
    }

    @Test
    fun amountSendsSignedPayReqAndUnpaidOrderFails() {
        val phone = "13722220001"
        val app = login(phone)
        val person = Robolectric.buildActivity(PersonActivity::class.java).setup().get()
        person.findViewById<View>(R.id.person_givemomney).performClick()
        val recharge = next(person, RechargeActivity::class.java)
        recharge.findViewById<View>(R.id.recharge_5).performClick()
        // Waiting for the no-client toast gives the click time to finish its request before req is
        // read.
        waitFor { ShadowToast.showedToast("未安装微信客户端，请先下载") }
        assertEquals(5, app.rechargemoeny)
        val req = recharge.req!!
        assertTrue(req.prepayId.startsWith("wx"))
        assertEquals(app.mywxbean!!.prepay_id, req.prepayId)
        // The signature is the MD5 of the parameters in alphabetical key order, written as
        // key=value pairs joined by &, with the API key appended last.
        assertEquals(MD5.getMessageDigest(("appid=${req.appId}&noncestr=${req.nonceStr}&package=Sign=WXPay&partnerid=" +
                "${req.partnerId}&prepayid=${req.prepayId}&timestamp=${req.timeStamp}&key=YOUR_WECHAT_API_KEY").toByteArray()), req.sign)

        // errCode 0 first shows the success toast. The follow-up order check then finds the order
        // unpaid, so the activity finishes with the failure toast and the balance stays 0.
        val pay = payReply(0)
        assertEquals("充值成功,稍后请查看账户余额", toastText())
        waitFor { pay.isFinishing }
        assertEquals("微信支付失败", toastText())
        assertEquals(0, TestServer.server.balance(phone))
    }

    @Test
    fun cancelFailAndNoServer() {
        freshApp()
        // errCode -2 gives the cancel toast and -1 the error toast, and both finish the activity
        // at once.
        assertEquals("已取消微信支付", payReply(-2).let { assertTrue(it.isFinishing); toastText() })
        assertEquals("调用微信支付异常", payReply(-1).let { assertTrue(it.isFinishing); toastText() })
        val recharge = Robolectric.buildActivity(RechargeActivity::class.java).setup().get()
        // With the server down, req is still created but has no sign, because no prepay reply ever
        // arrives.
        TestServer.down {
            recharge.findViewById<View>(R.id.recharge_10).performClick()
            waitFor { toastText() == "与服务器通讯异常" }
        }
        assertEquals(null, recharge.req!!.sign)
    }
}
