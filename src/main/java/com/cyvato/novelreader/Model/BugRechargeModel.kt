/*
 * Fetches a list from the server for an IBugRecharge view and hands the decrypted response text to
 * the view. The view's context, which must be a BaseActivity, builds the request URL from the map
 * and url and registers the call through addSubscription. onSuccess decrypts the body into json,
 * and onFinish passes json to reflshListView.
 */
package com.cyvato.novelreader.Model

import com.cyvato.novelreader.Base.BaseActivity
import com.cyvato.novelreader.Model.ModelInterface.IBugRechargeModel
import com.cyvato.novelreader.MyApplication
import com.cyvato.novelreader.Retrofit.ApiCallback
import com.cyvato.novelreader.Retrofit.ApiClient
import com.cyvato.novelreader.View.ViewInterface.IBugRecharge

import okhttp3.ResponseBody

class BugRechargeModel() : IBugRechargeModel {

    val myapplication = MyApplication.instance
    override fun getListByNet(map: HashMap<String, String>, iBugRecharge: IBugRecharge, url: String) {
        // The cast on the call below requires this context to be a BaseActivity, or it throws
        // ClassCastException.
        var context = iBugRecharge.getMyContext()
        // The safe call means the flag is set only when the application instance exists.
        myapplication?.withcookie = true
        // The callback captures this local, so onSuccess can fill it and onFinish can read it.
        var json: String = ""
        (context as BaseActivity).addSubscription(ApiClient.retrofit().getVulaeByRetrofit(context.RetrofitUrl(map, url)), object : ApiCallback() {
            override fun onFinish() {
                iBugRecharge.reflshListView(json)
            }

            override fun onSuccess(model: ResponseBody) {
                // The response body is DES-encrypted
                json = context.DesdecryptDES(model.string())
            }

            override fun onFailure(msg: String) {
            }
        })
    }
}
