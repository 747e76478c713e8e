/*
 * Phone-and-password login screen that also starts WeChat authorization and links to
 * LogInAndReSetActivity for code login or password reset. onCreate wires the views, registers the
 * WeChat API and passes the edit fields to LogedPresenter on each button press. The companion
 * keeps the latest instance so that exit() can close it from any caller, and onDestroy clears that
 * reference only while it still points at this screen. A loading dialog shown before a WeChat
 * request is dismissed on each failure path and again on every onResume.
 */
package com.cyvato.novelreader.View

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import com.cyvato.novelreader.Base.BaseActivity
import com.cyvato.novelreader.MyApplication
import com.cyvato.novelreader.NetworkDetector
import com.cyvato.novelreader.Presenter.LogedPresenter
import com.cyvato.novelreader.R
import com.cyvato.novelreader.Utils.setTTF
import com.cyvato.novelreader.Utils.toast
import com.cyvato.novelreader.View.ViewInterface.ILoged
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.umeng.analytics.MobclickAgent

class LogedActivity : BaseActivity(),ILoged {

    val myapplication = MyApplication.instance
    companion object {
        // This holds the last created instance so the static exit() can finish it from elsewhere.
        // It is set in onCreate and cleared when that screen is destroyed.
        var loged : LogedActivity? = null
        fun startaction(context: Context){
            context.startActivity(Intent(context,LogedActivity::class.java))
        }
        fun exit(){
            if(loged != null) loged!!.finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_loged)
        LogedActivity.loged = this
        val presenter = LogedPresenter(this)
        val moble = findViewById<EditText>(R.id.loged_moble)
        val password = findViewById<EditText>(R.id.loged_password)
        var btn = findViewById<Button>(R.id.loged_button)
        var wxBtn = findViewById<TextView>(R.id.wxloged)
        findViewById<TextView>(R.id.loged_back_text).setTTF(R.string.icon_back)
        // api stays null until this line, and loginWX depends on it being set here before any
        // click.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID")
        api?.registerApp("YOUR_WECHAT_APP_ID")
        btn.setOnClickListener{
            // Resets the application's withcookie flag to false before a password login starts.
            if(myapplication!!.withcookie!!) myapplication.withcookie = false
            presenter.clickButton(moble,password)
        }
        findViewById<RelativeLayout>(R.id.loged_back).setOnClickListener{finish()}
        findViewById<TextView>(R.id.loged_reset).setOnClickListener{
            // Both links open the same activity in different modes; only "login" passes that
            // activity's login check, so "reSet" takes its reset branch.
            LogInAndReSetActivity.startaction(this,"reSet")}
        findViewById<TextView>(R.id.loged_login).setOnClickListener{
            LogInAndReSetActivity.startaction(this,"login")
        }
        wxBtn.setTTF(R.string.icon_weixin)
        wxBtn.setOnClickListener{
            // The dialog is shown before loginWX runs, so each early return there has to dismiss
            // it.
            dialogshow()
            loginWX()
        }
    }
    var  api :IWXAPI? = null
    private fun loginWX() {
        // Checks run in order, network first and then the installed client; failing either one
        // shows a toast, closes the dialog and sends nothing.
        if(!NetworkDetector ().detector (this)){
            this.toast(this,"请检查网络...")
            dialogdismiss()
            return
        }
        if (!api?.isWXAppInstalled()!!) {
            this.toast(this,"未安装微信客户端，请先下载")
            dialogdismiss()
            return
        }
        val req = SendAuth.Req ()
        // The scope asks for user-info access, and the state string is sent along with the
        // request.
        req.scope = "snsapi_userinfo"
        req.state = "wechat_sdk_demo"
        api?.sendReq(req)
    }

    override fun getMyContext(): Context {
        return this
    }

    override fun exit() {
        finish()
    }

    override fun onDestroy() {
        // Clears the shared reference only while it still points here, so a newer instance
        // registered in onCreate is not lost when an older one is destroyed.
        if (loged == this) loged = null
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Closes the dialog when the user returns, for example from the WeChat app after a request
        // was sent.
        dialogdismiss()
        MobclickAgent.onPageStart("Loged")
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd("Loged")
        MobclickAgent.onPause(this)
    }
}
