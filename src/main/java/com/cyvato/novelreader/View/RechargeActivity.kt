/*
 * Lets the user pick a recharge amount and starts a WeChat app payment for it. Each amount button
 * stores the yuan value on the application object and posts the fee in fen to the application's
 * wxPayUrl. The reply is decrypted, and when its code is "0" the returned prepay id and nonce fill
 * a PayReq, which is signed and handed to the WeChat client. A second path builds a signed
 * unified-order XML locally and posts it from a background task, keeping the parsed reply in
 * prepay_id and resultunifiedorder. req and sb are created in onCreate before init wires the
 * buttons, and the signing steps write into both.
 */
package com.cyvato.novelreader.View

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.util.Xml
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView

import com.cyvato.novelreader.Base.BaseActivity
import com.cyvato.novelreader.MyApplication
import com.cyvato.novelreader.NetworkDetector
import com.cyvato.novelreader.R
import com.cyvato.novelreader.Retrofit.ApiCallback
import com.cyvato.novelreader.Retrofit.ApiClient
import com.cyvato.novelreader.Utils.JsonUtils
import com.cyvato.novelreader.Utils.MD5
import com.cyvato.novelreader.Utils.Util
import com.cyvato.novelreader.Utils.WXresult
import com.cyvato.novelreader.Utils.setTTF
import com.cyvato.novelreader.Utils.toast
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.umeng.analytics.MobclickAgent

import java.io.StringReader
import java.nio.charset.Charset
import java.util.LinkedList
import java.util.Random

import okhttp3.ResponseBody

import org.apache.http.NameValuePair
import org.apache.http.message.BasicNameValuePair
import org.xmlpull.v1.XmlPullParser

class RechargeActivity : BaseActivity() {

    var req: PayReq? = null
    /**
     * Collects the text of each signing step: the string that was hashed, the resulting sign and
     * the prepay id.
     */
    var sb: StringBuffer? = null
    var iwxapi: IWXAPI? = null
    var weixinbean: WXresult? = null
    /**
     * Application-wide object: this screen writes rechargemoeny and mywxbean to it and reads imei
     * and wxPayUrl from it.
     */
    val myapplication = MyApplication.instance
    var prepay_id: String? = null
    var resultunifiedorder: HashMap<String, String>? = null

    val UrlString = "https://api.mch.weixin.qq.com/pay/unifiedorder"
    /**
     * A second API handle, created lazily with no app id; sendPayReq registers it before each
     * send.
     */
    val msgApi by lazy { WXAPIFactory.createWXAPI(this, null) }

    companion object {
        fun startAction(context: Context) {
            val intent = Intent(context, RechargeActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recharge)
        iwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID")
        iwxapi?.registerApp("YOUR_WECHAT_APP_ID")
        sb = StringBuffer()
        req = PayReq()
        init()

    }

    /**
     * Sends req as it stands, so genPayReq must have filled and signed it first; without the
     * WeChat client it shows a toast and closes the dialog instead.
     */
    private fun sendPayReq() {
        if (!msgApi.isWXAppInstalled) {
            this.toast(this, "未安装微信客户端，请先下载")
            dialogdismiss()
        } else {
            msgApi.registerApp("YOUR_WECHAT_APP_ID")
            msgApi.sendReq(req)
        }
    }

    private fun init() {
        findViewById<RelativeLayout>(R.id.recharge_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.recharge_back_text).setTTF(R.string.icon_back)
        // Each button stores the amount in yuan but sends total_fee in fen, e.g. 5 yuan becomes
        // "500" and 100 yuan becomes "10000".
        findViewById<Button>(R.id.recharge_5).setOnClickListener {
            myapplication?.rechargemoeny = 5
            getPrepaiId("500")
        }
        findViewById<Button>(R.id.recharge_10).setOnClickListener {
            myapplication?.rechargemoeny = 10
            getPrepaiId("1000")
        }
        findViewById<Button>(R.id.recharge_20).setOnClickListener {
            myapplication?.rechargemoeny = 20
            getPrepaiId("2000")
        }
        findViewById<Button>(R.id.recharge_30).setOnClickListener {
            myapplication?.rechargemoeny = 30
            getPrepaiId("3000")
        }
        findViewById<Button>(R.id.recharge_50).setOnClickListener {
            myapplication?.rechargemoeny = 50
            getPrepaiId("5000")
        }
        findViewById<Button>(R.id.recharge_100).setOnClickListener {
            myapplication?.rechargemoeny = 100
            getPrepaiId("10000")
        }
    }

    /**
     * Posts imei and total_fee to the server, then acts on the reply in onFinish.
     */
    private fun getPrepaiId(total: String) {
        myapplication?.withcookie = true
        // Captured by the callback: onSuccess fills it and onFinish reads it, so this works only
        // if onFinish runs after onSuccess.
        var json = ""
        val p = HashMap<String, String>()
        // Both `!!` throw if the application object or its imei is null.
        p["imei"] = myapplication?.imei!!
        p["total_fee"] = total
        addSubscription(
                ApiClient.retrofit().getVulaeByRetrofit(RetrofitUrl(p, myapplication!!.wxPayUrl)),
                object : ApiCallback() {
                    override fun onSuccess(model: ResponseBody) {
                        val str = model.string()
                        // The reply body is DES-decrypted before it is read as JSON.
                        json = DesdecryptDES(str)
                    }

                    override fun onFailure(msg: String) {
                        if (!NetworkDetector().detector(this@RechargeActivity)) {
                            this@RechargeActivity.toast(this@RechargeActivity, "请检查网络...")
                        } else {
                            this@RechargeActivity.toast(this@RechargeActivity, "与服务器通讯异常")
                        }
                    }

                    override fun onFinish() {
                        // Only code "0" leads to payment; the bean is also kept on the application
                        // object.
                        if (JsonUtils().getCode(json) == "0") {
                            weixinbean = JsonUtils().getprepay_id(json)
                            myapplication!!.mywxbean = weixinbean
                            genPayReq()
                            sendPayReq()
                        } else {
                            this@RechargeActivity.toast(this@RechargeActivity, "调用微信支付失败")
                        }
                    }
                }

        )
    }

    /**
     * Analytics page start and resume here pair with the page end and pause in onPause.
     */
    override fun onResume() {
        super.onResume()
        MobclickAgent.onPageStart("Recharge")
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd("Recharge")
        MobclickAgent.onPause(this)
    }

    /**
     * appId and partnerId are fixed, prepayId and nonceStr come from the server reply, and the
     * timestamp is in seconds.
     */
    private fun genPayReq() {
        req?.appId = "YOUR_WECHAT_APP_ID"
        req?.partnerId = "YOUR_WECHAT_MCH_ID"
        req?.prepayId = weixinbean?.prepay_id
        req?.packageValue = "Sign=WXPay"
        req?.nonceStr = weixinbean?.nonce_str
        req?.timeStamp = genTimeStamp().toString()

        // Keys are added in ascending order and hashed in exactly this order, so reordering them
        // changes the sign.
        val signParams = LinkedList<NameValuePair>()
        signParams.add(BasicNameValuePair("appid", req?.appId))
        signParams.add(BasicNameValuePair("noncestr", req?.nonceStr))
        signParams.add(BasicNameValuePair("package", req?.packageValue))
        signParams.add(BasicNameValuePair("partnerid", req?.partnerId))
        signParams.add(BasicNameValuePair("prepayid", req?.prepayId))
        signParams.add(BasicNameValuePair("timestamp", req?.timeStamp))
        req?.sign = genAppSign(signParams)

        sb?.append("sign\n" + req?.sign + "\n\n")
    }

    /**
     * Joins each pair as name=value&, appends key= and the API key, and returns the MD5 digest;
     * e.g. [("a","1"),("b","2")] hashes "a=1&b=2&key=" followed by the key. Unlike getPackageSign,
     * the digest is not upper-cased.
     */
    private fun genAppSign(params: List<NameValuePair>): String {
        val sb = StringBuilder()

        for (i in params.indices) {
            sb.append(params[i].name)
            sb.append('=')
            sb.append(params[i].value)
            sb.append('&')
        }
        sb.append("key=")
        sb.append("YOUR_WECHAT_API_KEY")
        this.sb?.append("sign str\n" + sb.toString() + "\n\n")
        val appSign = MD5.getMessageDigest(sb.toString().toByteArray())
        return appSign
    }

    /**
     * Milliseconds divided down to whole seconds, e.g. 1700000000123 becomes 1700000000.
     */
    private fun genTimeStamp(): Long {
        return System.currentTimeMillis() / 1000
    }

    /**
     * Checks for the WeChat client, then runs PrePayIdAsyncTask with UrlString as its only
     * argument.
     */
    private fun WXPay(body: String, total_fee: String) {
        if (!msgApi.isWXAppInstalled) {
            this.toast(this, "未安装微信客户端，请先下载")
            dialogdismiss()
        } else {
            val prePayIdAsyncTask = PrePayIdAsyncTask(body, total_fee)
            prePayIdAsyncTask.execute(UrlString)
        }

    }

    /**
     * Maps each element under the root to its text. Given "<xml><prepay_id>p1</prepay_id></xml>",
     * it returns {prepay_id=p1}. A repeated tag keeps the last value. Any parse error returns
     * null.
     */
    fun decodeXml(content: String): HashMap<String, String>? {

        try {
            val xml = HashMap<String, String>()
            val parser = Xml.newPullParser()
            parser.setInput(StringReader(content))
            var event = parser.eventType

            while (event != XmlPullParser.END_DOCUMENT) {
                val nodeName = parser.name
                when (event) {
                    XmlPullParser.START_TAG -> if ("xml" != nodeName) {
                        // nextText leaves the parser on the matching end tag, so the next() call
                        // below moves past it. A nested start tag makes it throw, which ends in
                        // null.
                        xml[nodeName] = parser.nextText()
                    }
                }
                event = parser.next()
            }
            return xml
        } catch (e: Exception) {
        }
        return null

    }

    /**
     * The dialog is shown on the UI thread in onPreExecute, the post runs in doInBackground, and
     * the reply is stored in onPostExecute.
     */
    private inner class PrePayIdAsyncTask(val body: String, val total_fee: String) : AsyncTask<String, Unit, HashMap<String, String>>() {

        var dialog: ProgressDialog? = null

        override fun onPreExecute() {
            super.onPreExecute()

            dialog = ProgressDialog.show(this@RechargeActivity, "提示", "正在提交订单")
        }

        override fun doInBackground(vararg params: String): HashMap<String, String> {

            // params[0] is the URL given to execute.
            val url = String.format(params[0])
            val entity = getProductArgs(body, total_fee)

            val buf = Util.httpPost(url, entity)

            val content = String(buf)
            // Throws in the background thread if decodeXml returned null.
            return decodeXml(content)!!
        }

        override fun onPostExecute(result: HashMap<String, String>?) {
            super.onPostExecute(result)
            dialog?.dismiss()

            // The reply's prepay_id is logged into sb and kept in prepay_id; the whole map goes to
            // resultunifiedorder.
            sb?.append("prepay_id\n" + result!!["prepay_id"] + "\n\n")

            prepay_id = result!!["prepay_id"]
            resultunifiedorder = result

        }
    }

    /**
     * Builds the unified-order request, with keys in ascending order: appid, body, mch_id,
     * nonce_str, notify_url, out_trade_no, total_fee, trade_type.
     */
    private fun getProductArgs(body: String, total_fee: String): String? {
        val packageParams = LinkedList<NameValuePair>()

        val xml = StringBuffer()

        try {
            val nonceStr = getNonceStr()
            xml.append("<xml>")


            packageParams.add(BasicNameValuePair("appid", "YOUR_WECHAT_APP_ID"))
            packageParams.add(BasicNameValuePair("body", body))
            packageParams.add(BasicNameValuePair("mch_id", "YOUR_WECHAT_MCH_ID"))
            packageParams.add(BasicNameValuePair("nonce_str", nonceStr))
            packageParams.add(BasicNameValuePair("notify_url", "http://notify.example/"))
            packageParams.add(BasicNameValuePair("out_trade_no", genOutTradNo()))
            packageParams.add(BasicNameValuePair("total_fee", total_fee))
            packageParams.add(BasicNameValuePair("trade_type", "APP"))

            // The sign is computed over the eight fields first and appended last, so it is never
            // part of its own input.
            val sign = getPackageSign(packageParams)
            packageParams.add(BasicNameValuePair("sign", sign))


            val xmlstring = toXml(packageParams)

            // UTF-8 bytes reinterpreted as ISO-8859-1 for the raw request body
            return String(xmlstring.toByteArray(Charset.forName("utf-8")), Charset.forName("iso8859-1"))


        } catch (e: Exception) {

            // Any exception during building yields null in place of a body.
            return null
        }

    }

    /**
     * Wraps each pair as <name>value</name> inside one <xml> root, e.g. [("a","1")] becomes
     * "<xml><a>1</a></xml>". The result is also logged at error level.
     */
    private fun toXml(params: List<NameValuePair>): String {
        val sb = StringBuilder()
        sb.append("<xml>")
        for (i in params.indices) {
            sb.append("<" + params[i].name + ">")

            sb.append(params[i].value)
            sb.append("</" + params[i].name + ">")
        }
        sb.append("</xml>")

        Log.e("toxml", sb.toString())
        return sb.toString()
    }

    /**
     * Uses the same name=value&…key= concatenation as genAppSign, but upper-cases the MD5 hex
     * digest.
     */
    private fun getPackageSign(params: List<NameValuePair>): String {
        val sb = StringBuilder()

        for (i in params.indices) {
            sb.append(params[i].name)
            sb.append('=')
            sb.append(params[i].value)
            sb.append('&')
        }
        sb.append("key=")
        sb.append("YOUR_WECHAT_API_KEY")


        val packageSign = MD5.getMessageDigest(sb.toString().toByteArray()).toUpperCase()
        return packageSign
    }

    /**
     * MD5 of a random integer from 0 to 9999 written in decimal; getNonceStr builds its value the
     * same way.
     */
    private fun genOutTradNo(): String {
        val r = Random()
        return MD5.getMessageDigest(r.nextInt(10000).toString().toByteArray())
    }

    private fun getNonceStr(): String {
        val r = Random()
        return MD5.getMessageDigest(r.nextInt(10000).toString().toByteArray())
    }


}
