/*
 * Logs a user in and then brings the local bookshelf in line with the server through a chain of
 * requests. logedModel sends the imei, account and password. On code "0" it stores the account in
 * the shared MyApplication instance and calls multBookShelf. multBookShelf uploads the local book
 * ids and, on success, calls getBookShelf to download and merge the server's list. Each request is
 * added to the activity's subscriptions, and its onSuccess keeps the DesdecryptDES result of the
 * body for onFinish to read the code from.
 */
package com.cyvato.novelreader.Model

import com.cyvato.novelreader.Base.BaseActivity
import com.cyvato.novelreader.Model.ModelInterface.ILogedModel
import com.cyvato.novelreader.MyApplication
import com.cyvato.novelreader.NetworkDetector
import com.cyvato.novelreader.Retrofit.ApiCallback
import com.cyvato.novelreader.Retrofit.ApiClient
import com.cyvato.novelreader.Utils.ErroToast
import com.cyvato.novelreader.Utils.JsonUtils
import com.cyvato.novelreader.Utils.toast
import com.cyvato.novelreader.View.ViewInterface.ILoged
import okhttp3.ResponseBody

class LogedModel : ILogedModel{

    /**
     * Shared application object: every method here reads the imei and URLs from it and writes
     * login and bookshelf state back to it.
     */
    val myapplication = MyApplication.instance

    override fun logedModel(loged: ILoged, moble: String, password: String) {
        var map=HashMap<String,String>()
        var json: String =""
        map.put("imei",myapplication!!.imei!!)
        map.put("username",moble)
        map.put("password",password)

        // logedstauts is set before the request is sent, so it is true whatever the reply turns
        // out to be.
        myapplication!!.logedstauts=true

        (loged as BaseActivity).addSubscription(ApiClient.retrofit().getVulaeByRetrofit(loged.RetrofitUrl(map,myapplication!!.logupUrl)), object : ApiCallback() {
            // onFinish parses the same captured json, so it sees the DesdecryptDES result stored
            // here.
            override fun onSuccess(model: ResponseBody) {
                json=loged.DesdecryptDES(model.string())
            }

            override fun onFailure(msg: String) {
                // When NetworkDetector finds no connection the toast asks the user to check the
                // network; otherwise it reports a server communication error.
                if (!NetworkDetector().detector(loged)) loged.toast(loged,"请检查网络")
                else loged.toast(loged,"与服务器通讯异常")
            }

            override fun onFinish() {
                var code=JsonUtils().getCode(json)
                loged.ErroToast(loged,code)
                // Code "0" stores the credentials, marks the user logged in and starts the
                // bookshelf sync. "-16" gets a toast asking the user to register first, and any
                // other code gets a generic login-failed toast.
                if (code=="0") {
                    myapplication!!.isloged=true
                    myapplication!!.myAccount=moble
                    myapplication!!.myPassWord=password
                    multBookShelf(loged)
                }else{
                    if (code=="-16") loged.toast(loged,"请先注册账号")
                    else  loged.toast(loged,"登陆失败")
                }

            }
        })


    }

    //获取个人信息
    private fun getPersonInfo(activity: BaseActivity){
        myapplication?.withcookie=true
        var map=HashMap<String,String>()
        map.put("imei",myapplication?.imei!!)
        var json: String =""

        activity.addSubscription(ApiClient.retrofit().getVulaeByRetrofit(activity.RetrofitUrl(map,myapplication!!.getUrlInfo)), object : ApiCallback() {
            override fun onSuccess(model: ResponseBody) {
                json =activity.DesdecryptDES(model.string())
            }

            override fun onFailure(msg: String) {
                activity.finish()
            }

            override fun onFinish() {
                // Parses the decrypted reply into a person bean and stores it as myPerson; if the
                // request fails, the activity is closed instead.
                var bean=JsonUtils().getPersonInfo(json)
                myapplication!!.myPerson = bean
            }
        })
    }

    //同步书架
    private fun multBookShelf(activity: BaseActivity){
        myapplication?.withcookie=true
        val myBookShelf=myapplication?.myBookShelf
        var bookId= StringBuilder()
        var json: String =""
        // Joins the local book ids with "|". For ids 12, 34, 56 the loop appends "12|", "34|" and
        // then "56" with no trailing separator, giving "12|34|56". A single book is appended on
        // its own.
        if (myBookShelf!=null && myBookShelf.size==1) bookId.append(myBookShelf[0].bookId)
        else {
            for (i in 0..myBookShelf!!.size-1){
                if (i==myBookShelf!!.size-1) bookId.append(myBookShelf[i].bookId)
                else bookId.append(myBookShelf[i].bookId).append("|")
            }
        }
        var map=HashMap<String,String>()
        map.put("imei",myapplication?.imei!!)
        map.put("mul_book_id",bookId.toString())
        activity.addSubscription(ApiClient.retrofit().getVulaeByRetrofit(activity.RetrofitUrl(map,myapplication!!.syncBookShelfUrl)), object : ApiCallback() {
            override fun onSuccess(model: ResponseBody) {
                json =activity.DesdecryptDES(model.string())
            }

            override fun onFailure(msg: String) {
                if (!NetworkDetector().detector(activity)) activity.toast(activity,"请检查网络")
                else activity.toast(activity,"与服务器通讯异常")
                activity.finish()
            }

            override fun onFinish() {
                // Only a "0" reply moves on to downloading the shelf. Any other code, or a failed
                // request, ends with a toast and the activity finishing.
                if (JsonUtils().getCode(json)=="0") {
                    getBookShelf(activity)
                }else{
                    activity.toast(activity,"获取数据失败")
                    activity.finish()
                }
            }
        })

    }

    //获取书架
    private fun getBookShelf(activity: BaseActivity){
        myapplication?.withcookie=true
        var map=HashMap<String,String>()
        map.put("imei",myapplication?.imei!!)
        var json: String =""
        activity.addSubscription(ApiClient.retrofit().getVulaeByRetrofit(activity.RetrofitUrl(map,myapplication!!.bookshelfUrl)), object : ApiCallback() {
            override fun onSuccess(model: ResponseBody) {
                json =activity.DesdecryptDES(model.string())
            }

            override fun onFailure(msg: String) {
                if (!NetworkDetector().detector(activity)) activity.toast(activity,"请检查网络")
                else activity.toast(activity,"与服务器通讯异常")
                activity.finish()
            }

            override fun onFinish() {
                if (JsonUtils().getCode(json)=="0"){
                    var getlist= JsonUtils().getBookShelfList(json)
                    var norequestlist=myapplication!!.myBookShelf
                    // Local entries equal to a server entry are removed and then the whole server
                    // list is appended. Shared books therefore appear once, as the server's copy,
                    // after the books held only locally.
                    norequestlist?.removeAll(getlist!!)
                    norequestlist?.addAll(getlist!!)
                    myapplication!!.myBookShelf = norequestlist
                }
                // The activity finishes after this last step whether or not the code was "0".
                activity.finish()
            }
        })
    }
}
