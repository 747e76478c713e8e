/*
 * Collects feedback text and posts it with the device imei to the feedback URL held by
 * MyApplication. The button handler rejects empty input, then clickBtn sends the request through
 * addSubscription. onSuccess stores the raw body in json, and onFinish decrypts it with
 * DesdecryptDES and chooses a toast from the code that JsonUtils reads.
 */
package com.cyvato.novelreader.View

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils

import com.cyvato.novelreader.Base.BaseActivity
import com.cyvato.novelreader.MyApplication
import com.cyvato.novelreader.NetworkDetector
import com.cyvato.novelreader.R
import com.cyvato.novelreader.Retrofit.ApiCallback
import com.cyvato.novelreader.Retrofit.ApiClient
import com.cyvato.novelreader.Utils.JsonUtils
import com.cyvato.novelreader.Utils.setTTF
import com.cyvato.novelreader.Utils.toast
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.activity_help_feel_back.*

import okhttp3.ResponseBody

class HelpFeelBackActivity : BaseActivity() {

    companion object {
        fun startAction(context: Context) {
            val intent = Intent(context, HelpFeelBackActivity::class.java)
            context.startActivity(intent)
        }
    }

    val myapplication: MyApplication? = MyApplication.instance

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help_feel_back)
        init()
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onPageStart("HelpFeed")
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd("HelpFeed")
        MobclickAgent.onPause(this)
    }

    private fun init() {
        feelback_back_text.setTTF(R.string.icon_back)
        feelback_back.setOnClickListener { v -> finish() }
        feelback_btn.setOnClickListener { v ->
            val msg = feedback_edit.text.toString()
            // TextUtils.isEmpty treats null or zero-length text as empty, so whitespace-only text
            // still reaches clickBtn.
            if (TextUtils.isEmpty(msg))
                this@HelpFeelBackActivity.toast(this, "请填写您的建议")
            else
                clickBtn(msg)
        }
    }

    private fun clickBtn(msg: String) {
        // This flag on the shared application object is set before every submit.
        myapplication?.withcookie = true
        var map = HashMap<String, String>()
        map.put("imei", myapplication?.imei!!)
        map.put("content", msg)
        // onSuccess fills this and onFinish reads it, so the result handling relies on onFinish
        // running after onSuccess.
        var json = ""
        addSubscription(ApiClient.retrofit().getVulaeByRetrofit(RetrofitUrl(map, myapplication!!.feedbackUrl)), object : ApiCallback() {
            override fun onSuccess(model: ResponseBody) {
                json = model.string()
            }

            override fun onFailure(msg: String) {
                // NetworkDetector decides whether the user sees a connectivity message or a
                // server-communication message.
                if (!NetworkDetector().detector(this@HelpFeelBackActivity))
                    this@HelpFeelBackActivity.toast(this@HelpFeelBackActivity, "请检查网络...")
                else
                    this@HelpFeelBackActivity.toast(this@HelpFeelBackActivity, "与服务器通讯异常")
            }

            override fun onFinish() {
                val feedbackmsg = DesdecryptDES(json)
                val code = JsonUtils().getCode(feedbackmsg)
                // Code 0 means success and clears the edit box, -10 asks the user to log in, and
                // any other code reports failure.
                if (code == "0") {
                    this@HelpFeelBackActivity.toast(this@HelpFeelBackActivity, "提交成功")
                    feedback_edit.setText("")
                } else if (code == "-10") {
                    this@HelpFeelBackActivity.toast(this@HelpFeelBackActivity, "请先登录")
                } else {
                    this@HelpFeelBackActivity.toast(this@HelpFeelBackActivity, "提交失败")
                }
            }
        })
    }
}
