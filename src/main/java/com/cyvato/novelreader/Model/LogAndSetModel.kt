/*
 * Runs phone registration, password reset and SMS code requests for an ILogAndReSet screen, and
 * sets that screen's labels by mode. Each network method builds a request from the map and a URL
 * held in MyApplication, then subscribes through the act cast to BaseActivity. onSuccess stores
 * the decrypted body in the shared json field. onFinish reads its error code to pick a message. On
 * code "0", registration and reset save the credentials into MyApplication and close the screen.
 * In onFailure, NetworkDetector decides whether to report a missing network or a server fault.
 */
package com.cyvato.novelreader.Model

import android.widget.Button
import android.widget.TextView

import com.cyvato.novelreader.Base.BaseActivity
import com.cyvato.novelreader.Model.ModelInterface.ILogAndSetModel
import com.cyvato.novelreader.MyApplication
import com.cyvato.novelreader.NetworkDetector
import com.cyvato.novelreader.Retrofit.ApiCallback
import com.cyvato.novelreader.Retrofit.ApiClient
import com.cyvato.novelreader.Utils.ErroToast
import com.cyvato.novelreader.Utils.JsonUtils
import com.cyvato.novelreader.Utils.toast
import com.cyvato.novelreader.View.ViewInterface.ILogAndReSet

import okhttp3.ResponseBody

class LogAndSetModel:ILogAndSetModel {
    /**
     * One field serves all three requests, and each onSuccess overwrites it, so onFinish reads the
     * most recently stored body.
     */
    var json: String? = null
    val myapplication = MyApplication.instance

    /**
     * Only the exact value "login" selects the registration labels; any other type, including
     * null-free typos, gets the password-change labels.
     */
    override fun activityModel(type: String, title: TextView, btn: Button) {
        if (type == "login") {
            btn?.text = "确定注册"
            title?.text = "手机注册"
        } else {
            btn?.text = "确定修改"
            title?.text = "忘记密码"
        }
    }

    /**
     * Registration: mobile and password are read from the map before the request so they can be
     * saved if the server returns code "0".
     */
    override fun logInModel(map: HashMap<String, String>, act: ILogAndReSet) {
        var context = act.getMyContext()
        var name = map["mobile"]
        var password = map["password"]
        (act as BaseActivity).addSubscription(ApiClient.retrofit().getVulaeByRetrofit(act.RetrofitUrl(map, myapplication?.loginUrl!!)), object : ApiCallback() {
            override fun onSuccess(model: ResponseBody) {
                json = act.DesdecryptDES(model.string())
            }

            override fun onFinish() {
                var jsonUtils = JsonUtils()
                var erroCode = jsonUtils.getCode(json!!)
                // This runs for every code, including "0", before the branch-specific messages
                // below.
                act.ErroToast(act, erroCode)
                if (erroCode == "0") {
                    // On success the logged-in flag and credentials go into the shared application
                    // instance; name!! and password!! throw if the map lacked those keys.
                    myapplication!!.isloginOKandLogup = true
                    myapplication!!.myAccount = name!!
                    myapplication!!.myPassWord = password!!
                    act.exit()
                } else if (erroCode == "-14") {
                    act.toast(act, "账号已存在")
                } else if (erroCode == "-7") {
                    act.toastMsg("短信验证码错误")
                } else if (erroCode == "-3") {
                    act.toastMsg("手机号码格式不对")
                } else {
                    act.toastMsg("注册失败")
                }
            }

            override fun onFailure(msg: String) {
                var netBool = NetworkDetector().detector(context).toString()
                // The detector result is compared as text, so anything other than "false" is
                // reported as a server communication fault.
                if (netBool == "false") {
                    context.toast(context, "请检查网络...")
                } else {
                    context.toast(context, "与服务器通讯异常")
                }
            }
        })
    }

    /**
     * Password reset reads username and new_password rather than mobile and password, and has no
     * account-exists branch.
     */
    override fun forGetModel(map: HashMap<String, String>, act: ILogAndReSet) {
        var name = map["username"]
        var password = map["new_password"]
        var context = act.getMyContext()
        (act as BaseActivity).addSubscription(ApiClient.retrofit().getVulaeByRetrofit(act.RetrofitUrl(map, myapplication?.forgetpasswordUrl!!)), object : ApiCallback() {
            override fun onSuccess(model: ResponseBody) {
                json = act.DesdecryptDES(model.string())
            }

            override fun onFinish() {
                var jsonUtils = JsonUtils()
                var erroCode = jsonUtils.getCode(json!!)
                act.ErroToast(act, erroCode)
                if (erroCode == "0") {
                    myapplication!!.myAccount = name!!
                    myapplication!!.myPassWord = password!!
                    myapplication!!.isloginOKandLogup = true
                    act.exit()
                } else if (erroCode == "-7") {
                    act.toastMsg("短信验证码错误")
                } else if (erroCode == "-3") {
                    act.toastMsg("手机号码格式不对")
                } else {
                    act.toastMsg("修改密码失败")
                }
            }

            override fun onFailure(msg: String) {
                var netBool = NetworkDetector().detector(context).toString()
                if (netBool == "false") {
                    context.toast(context, "请检查网络...")
                } else {
                    context.toast(context, "与服务器通讯异常")
                }
            }
        })
    }

    /**
     * The SMS code request only shows messages: it never calls ErroToast and changes no
     * application state.
     */
    override fun codeModel(map: HashMap<String, String>, act: ILogAndReSet) {
        var context = act.getMyContext()
        (act as BaseActivity).addSubscription(ApiClient.retrofit().getVulaeByRetrofit(act.RetrofitUrl(map, myapplication?.moblemsgUrl!!)), object : ApiCallback() {

            override fun onSuccess(model: ResponseBody) {
                json = act.DesdecryptDES(model.string())
            }

            override fun onFinish() {
                var jsonUtils = JsonUtils()
                var erroCode = jsonUtils.getCode(json!!)
                if (erroCode == "0") {
                    act.toastMsg("发送验证码")
                } else if (erroCode == "-8") {
                    // Code "-8" is the daily sending limit, which this branch reports.
                    act.toastMsg("今天已达上限，请明天继续")
                } else if (erroCode == "-3") {
                    act.toastMsg("手机号码格式不对")
                } else {
                    act.toastMsg("验证码发送失败")
                }
            }

            override fun onFailure(msg: String) {
                var netBool = NetworkDetector().detector(context).toString()
                if (netBool == "false") {
                    context.toast(context, "请检查网络...")
                } else {
                    context.toast(context, "与服务器通讯异常")
                }
            }
        })
    }
}
