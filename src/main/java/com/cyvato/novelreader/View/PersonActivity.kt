/*
 * Shows the user's account screen: the account name, the balance, and entries to recharge,
 * recharge history and purchase history, each gated on the shared login flag in MyApplication. On
 * each resume, if the network is up, it either shows the logged-in account and fetches the
 * balance, or clears the name and balance. When a login has succeeded but not yet been reported,
 * it first posts the IMEI and credentials and then chains into the balance request. In both
 * requests onSuccess only stores the DES-decrypted body, and onFinish checks for code "0" and
 * updates the screen. Each dialogshow before a request is paired with a dialogdismiss in that
 * request's callbacks.
 */
package com.cyvato.novelreader.View

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import com.cyvato.novelreader.Base.BaseActivity
import com.cyvato.novelreader.MyApplication
import com.cyvato.novelreader.NetworkDetector
import com.cyvato.novelreader.R
import com.cyvato.novelreader.Retrofit.ApiCallback
import com.cyvato.novelreader.Retrofit.ApiClient
import com.cyvato.novelreader.Utils.setTTF
import com.cyvato.novelreader.Utils.toast
import com.cyvato.novelreader.Utils.JsonUtils
import com.cyvato.novelreader.View.ViewInterface.IPerson
import com.umeng.analytics.MobclickAgent

import okhttp3.ResponseBody

class PersonActivity : BaseActivity(), IPerson {
    /**
     * Balance label bound in onCreate. getPeronInfo clears it when logged out, and
     * getPersonByRequest fills it from the fetched person.
     */
    var moneyvalue: TextView? = null
    /**
     * Shared application state read and written throughout this screen: login flags, account,
     * password, IMEI, request URLs and the cached person.
     */
    val myapplication: MyApplication? = MyApplication.instance

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_person)

        //获取返回键
        val back = findViewById<View>(R.id.person_back) as RelativeLayout
        //获取用户余额数值
        moneyvalue = findViewById<View>(R.id.person_howmoney_value) as TextView
        back.setOnClickListener { finish() }
        //获取未登录界面小图标icon
        (findViewById<View>(R.id.person_header) as TextView).setTTF(R.string.icon_person)
        //给予money按钮初始化
        (findViewById<View>(R.id.person_givemomney) as RelativeLayout).setOnClickListener {
            // All three entries follow the same rule: open the target screen when isloged is true,
            // otherwise ask whether to log in through initLogDialog.
            if (myapplication?.isloged!!) {
                RechargeActivity.startAction(this@PersonActivity)
            } else {
                initLogDialog()
            }
        }
        //给予moneynote按钮初始化
        (findViewById<View>(R.id.person_givemomneynote) as RelativeLayout).setOnClickListener {
            if (myapplication?.isloged!!) {
                RechargeListActivity.startAction(this@PersonActivity)
            } else {
                initLogDialog()
            }
        }
        //给予bugnote按钮初始化
        (findViewById<View>(R.id.person_bugnote) as RelativeLayout).setOnClickListener {
            if (myapplication?.isloged!!) {
                BugListActivity.startAction(this@PersonActivity)
            } else {
                initLogDialog()
            }
        }
        //初始化icon
        initType()
    }

    /*
    *
    *
    * 初始化未登录时弹出的界面
    * */
    private fun initLogDialog() {
        val dialog = AlertDialog.Builder(this)
        dialog.setTitle("提示")
        dialog.setMessage("是否登录？")
        // Yes opens the login screen and No only closes the dialog. Coming back to this activity
        // later runs onResume, which refreshes the name and balance.
        dialog.setPositiveButton("是") { _, _ ->
            LogedActivity.startaction(this)
        }
        dialog.setNegativeButton("否") { dialogInterface, i -> dialogInterface.dismiss() }
        dialog.show()
    }

    /**
     *
     * 初始化图标
     */
    private fun initType() {
        (findViewById<View>(R.id.person_back_text) as TextView).setTTF(R.string.icon_back)
        (findViewById<View>(R.id.person_money) as TextView).setTTF(R.string.icon_moneynewbox)
        (findViewById<View>(R.id.person_sendmoney) as TextView).setTTF(R.string.icon_moneying)
        (findViewById<View>(R.id.person_givemomneynote_text) as TextView).setTTF(R.string.icon_moneynote)
        (findViewById<View>(R.id.person_bugnote_text) as TextView).setTTF(R.string.icon_shoppingcar)
        (findViewById<View>(R.id.person_givemomney_more) as TextView).setTTF(R.string.icon_more)
        (findViewById<View>(R.id.person_givemomneynote_more) as TextView).setTTF(R.string.icon_more)
        (findViewById<View>(R.id.person_bugnote_more) as TextView).setTTF(R.string.icon_more)
    }

    /*
    * 重新加载界面信息
    * */
    override fun realayoutUI() {
        // Calling onResume directly re-runs the analytics start and the network-gated refresh
        // without going through the activity lifecycle.
        onResume()
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onPageStart("Person")
        MobclickAgent.onResume(this)
        // When offline nothing is fetched, and the screen keeps whatever it last displayed.
        if (NetworkDetector()!!.detector(this)) {
            getPeronInfo()
        }
    }

    /*
    *
    * 获取用户信息
    * */
    private fun getPeronInfo() {
        //如果已经登录则更换界面信息；反之，一些信息进行初始化
        if (myapplication?.isloged!!) {
            dialogshow()//打开对话框
            //当前状态为已登录直接显示用户账号名称
            (findViewById<View>(R.id.person_name) as TextView).text = myapplication!!.myAccount
            getPersonByRequest()
        } else {//当前状态未登录；旧界面切换出目前是用户名和金钱
            (findViewById<View>(R.id.person_name) as TextView).text = "立即登录"
            moneyvalue?.text = ""
            // This flag marks a login that has succeeded but not yet been reported. logup clears
            // it only when the server returns code "0", so a failed report is tried again on the
            // next resume.
            if (myapplication!!.isloginOKandLogup) {
                dialogshow()
                //登陆刚刚成功，上传一次IMEI和用户信息
                logup()
            }
        }
    }

    /*
    *
    * 登陆号码
    * */
    private fun logup() {
        var json: String? = null
        // logedstauts is set before the request is sent, while isloged is set only after the
        // server confirms the login in onFinish.
        myapplication?.logedstauts = true
        val map = HashMap<String, String>()
        // The IMEI, account and password must all be set before logup runs, because each is read
        // with !!.
        map["imei"] = myapplication?.imei!!
        map["username"] = myapplication!!.myAccount!!
        map["password"] = myapplication!!.myPassWord!!
        // The URL is built by RetrofitUrl from the map and logupUrl. The decrypted response is
        // kept in json for onFinish.
        addSubscription(ApiClient.retrofit()!!.getVulaeByRetrofit(RetrofitUrl(map, myapplication!!.logupUrl)), object : ApiCallback() {
            override fun onSuccess(model: ResponseBody) {
                json = DesdecryptDES(model.string())
            }

            override fun onFailure(msg: String) {
                dialogdismiss()
                if (!NetworkDetector()!!.detector(this@PersonActivity)) {
                    this@PersonActivity.toast(this@PersonActivity, "请检查网络...")
                } else {
                    this@PersonActivity.toast(this@PersonActivity, "与服务器通讯异常")
                }
            }

            override fun onFinish() {
                // On code "0" this marks the user as logged in, clears the pending flag, shows the
                // account and chains into getPersonByRequest. That request dismisses the dialog
                // opened in getPeronInfo, so one dialog stays open across both requests; any other
                // code shows a toast and dismisses it here.
                if (JsonUtils()!!.getCode(json!!) == "0") {
                    //登陆信息的反馈确实是正确的
                    myapplication!!.isloged = true
                    //登陆信息的记录与上传成功，修改获取号码成功
                    myapplication!!.isloginOKandLogup = false
                    //当前状态为已登录直接显示用户账号名称
                    (findViewById<View>(R.id.person_name) as TextView).text = myapplication!!.myAccount
                    getPersonByRequest()
                } else {
                    this@PersonActivity.toast(this@PersonActivity, "获取数据失败")
                    dialogdismiss()
                }
            }
        })
    }

    /**
     * Ends the "Person" page and session timing begun in onResume; the page name must match the
     * one passed to onPageStart.
     */
    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd("Person")
        MobclickAgent.onPause(this)
    }

    /*
    * 获取个人信息
    * */
    private fun getPersonByRequest() {//请求接口，通过cookie
        // Sets the shared withcookie flag before the info request, and nothing in this screen
        // resets it afterwards.
        myapplication?.withcookie = true
        val map = HashMap<String, String>()
        map["imei"] = myapplication?.imei!!

        var json = ""
        addSubscription(ApiClient.retrofit()!!.getVulaeByRetrofit(RetrofitUrl(map, myapplication!!.getUrlInfo)), object : ApiCallback() {
            override fun onSuccess(model: ResponseBody) {
                json = DesdecryptDES(model.string())
            }

            override fun onFailure(msg: String) {
                if (!NetworkDetector()!!.detector(this@PersonActivity)) {
                    this@PersonActivity.toast(this@PersonActivity, "请检查网络...")
                } else {
                    this@PersonActivity.toast(this@PersonActivity, "与服务器通讯异常")
                }
                dialogdismiss()
            }

            override fun onFinish() {
                // On code "0" the parsed bean is cached in myapplication.myPerson and its
                // asset_amt is shown as the balance.
                if (JsonUtils()!!.getCode(json) == "0") {
                    val bean = JsonUtils()!!.getPersonInfo(json)
                    myapplication!!.myPerson = bean
                    moneyvalue?.text = myapplication!!.myPerson?.asset_amt.toString()
                } else {
                    this@PersonActivity.toast(this@PersonActivity, "获取数据失败")
                }
                // The dialog is dismissed on both branches, closing the one opened for this
                // request or for the logup chain.
                dialogdismiss()
            }
        })
    }

    /**
     * Provides this activity as the Context required by IPerson.
     */
    override fun getMyContext(): Context {
        return this
    }

    companion object {
        /**
         * No extras are passed; the screen reads everything it needs from MyApplication.
         */
        fun startaction(context: Context) {
            context.startActivity(Intent(context, PersonActivity::class.java))
        }
    }
}
