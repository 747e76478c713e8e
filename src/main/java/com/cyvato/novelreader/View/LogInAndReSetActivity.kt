/*
 * Collects a phone number, verification code and password, then builds either a login request or a
 * password-reset request, depending on the mode string passed in through the intent, and hands it
 * to LogInAndReSetPresenter. The companion's startaction is the entry point: it stores the mode
 * under the TAG key, and onCreate reads it back. A separate button asks the presenter for a
 * verification code and then locks itself behind a Mycount countdown. The presenter answers
 * through the ILogAndReSet callbacks getMyContext, toastMsg and exit, and page analytics open in
 * onResume and close in onPause.
 */
package com.cyvato.novelreader.View

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import com.cyvato.novelreader.Base.BaseActivity
import com.cyvato.novelreader.MyApplication
import com.cyvato.novelreader.Presenter.LogInAndReSetPresenter
import com.cyvato.novelreader.R
import com.cyvato.novelreader.Utils.setTTF
import com.cyvato.novelreader.Utils.toast
import com.cyvato.novelreader.View.ViewInterface.ILogAndReSet
import com.umeng.analytics.MobclickAgent

class LogInAndReSetActivity : BaseActivity(), ILogAndReSet {
    val myapplication = MyApplication.instance
    companion object {
        /**
         * Intent extra key shared by startaction and onCreate; the private setter stops other
         * classes from changing it, so both sides always use the same key.
         */
        var TAG = "getType"
            private set
        fun startaction(context: Context,type:String){
            val intent = Intent(context,LogInAndReSetActivity::class.java)
            intent.putExtra(TAG , type)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_log_in_and_re_set)
        // A missing extra gives null, which fails the "login" test below, so such a screen sends
        // the reset request.
        val type = intent.getStringExtra(LogInAndReSetActivity.TAG)
        val btn = findViewById<Button>(R.id.logandset_btn)
        val title = findViewById<TextView>(R.id.logandset_title)
        val moblenumber = findViewById<EditText>(R.id.logandset_moblenumber)
        val code = findViewById<EditText>(R.id.logandset_code)
        val password = findViewById<EditText>(R.id.logandset_password)
        val code_btn = findViewById<Button>(R.id.logandset_code_btn)
        val presenter = LogInAndReSetPresenter(this)
        // The mode string goes to the presenter together with the title and action button views.
        presenter.setActivityUI(type,title,btn)
        findViewById<RelativeLayout>(R.id.logandset_back).setOnClickListener{finish()}
        findViewById<TextView>(R.id.logandset_back_text).setTTF(R.string.icon_back)
        btn.setOnClickListener{
            // Fields are checked in order and only the first empty one is reported; text made only
            // of spaces passes, since only length zero is refused.
            if(moblenumber.text.length == 0){
                this.toast(this,"请输入手机号")
            }else if(code.text.length == 0){
                this.toast(this,"请输入验证码")
            }else if(password.text.length == 0){
                this.toast(this,"请输入密码")
            }else{
                val map = HashMap<String,String>()
                // Only the exact string "login" selects login; any other value, such as "reSet",
                // builds the reset map.
                if(type == "login"){
                    map.put("imei",myapplication?.imei!!)
                    map.put("mobile",moblenumber.text.toString())
                    map.put("mvcode",code.text.toString())
                    map.put("password",password.text.toString())
                    presenter.clickLogIn(map)
                }else{
                    map.put("imei",myapplication?.imei!!)
                    map.put("username",moblenumber.text.toString())
                    // The single password field fills both new_password and confirm_password, so
                    // the two values always match.
                    map.put("new_password",password.text.toString())
                    map.put("confirm_password",password.text.toString())
                    map.put("mvcode",code.text.toString())
                    map.put("login_type","0")
                    presenter.clickForGet(map)
                }
            }
        }
        code_btn.setOnClickListener{
            // Only the phone number is needed to ask for a code.
            if(moblenumber.text.length == 0){
                this.toast(this,"请输入手机号")
            }else{
                // Runs 90000 ms with 1000 ms ticks. The label shows millisUntilFinished / 1000 truncated, so 1500 ms
                // left shows "1". The timer starts before the request, so the button stays locked
                // whatever the result.
                val mycount = Mycount(90000,1000,code_btn)
                mycount.start()
                val codemap = HashMap<String,String>()
                codemap.put("imei",myapplication?.imei!!)
                codemap.put("mobile",moblenumber.text.toString())
                presenter.clickCodeBtn(codemap)
                // The grey background stays until onFinish puts the button_shap drawable back.
                code_btn.setBackgroundResource(R.color.backgroudec)
            }

        }
        findViewById<TextView>(R.id.logandset_xieyi).setOnClickListener { XieyiActivity.startAction(this) }
    }

    override fun getMyContext(): Context {
        return this
    }

    override fun toastMsg(msg: String) {
        this.toast(this,msg)
    }
    // Countdown shown on the verification-code button while it is disabled
    inner class Mycount(millisInFuture: Long, countDownInterval: Long,var btn:Button) : CountDownTimer(millisInFuture, countDownInterval) {
        override fun onTick(millisUntilFinished: Long) {
            // The button is disabled on every tick and enabled again only in onFinish, so it stays
            // locked for the whole countdown.
            btn.isEnabled = false
            btn.text = (millisUntilFinished / 1000).toString()
        }
        override fun onFinish() {
            btn.isEnabled = true
            btn.setBackgroundResource(R.drawable.button_shap)
            btn.text = "获取验证码"
        }
    }

    override fun exit() {
        // Opens PersonActivity; this screen is not finished here.
        PersonActivity.startaction(this)
    }

    override fun onResume() {
        super.onResume()
        // Page start here pairs with page end in onPause under the same "LoginReset" name.
        MobclickAgent.onPageStart("LoginReset")
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd("LoginReset")
        MobclickAgent.onPause(this)
    }
}
