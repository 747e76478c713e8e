/*
 * Loads the launch screen's startup data as a strict chain of network calls: banner, class, four
 * tab book lists, hot search words and, only for a logged-in user, the bookshelf. Each step
 * subscribes through the launch activity and decrypts the response into the shared json field in
 * onSuccess. In onFinish it checks the code; on "0" it stores json in a MyApplication field and
 * starts the next step. Each failure branch and the end of the chain call startactivityintent, and
 * steps share data only through json and the application object.
 */
package com.cyvato.novelreader.Model

import android.content.Context
import android.util.Log

import com.cyvato.novelreader.Base.BaseActivity
import com.cyvato.novelreader.Model.ModelInterface.ILaunchModel
import com.cyvato.novelreader.MyApplication
import com.cyvato.novelreader.NetworkDetector
import com.cyvato.novelreader.Retrofit.ApiCallback
import com.cyvato.novelreader.Retrofit.ApiClient
import com.cyvato.novelreader.Utils.toast
import com.cyvato.novelreader.Utils.JsonUtils
import com.cyvato.novelreader.View.ViewInterface.ILaunchImage

import java.util.HashMap

import okhttp3.ResponseBody

class LaunchModel: ILaunchModel {

    /**
     * Holds the decrypted body of the request that last succeeded. Every step overwrites it in
     * onSuccess and reads it in onFinish, so the steps must not overlap. The chain keeps them
     * apart by starting each request only from the previous step's onFinish.
     */
    var json: String? = null
    /**
     * Parameters for the banner, class, hot key and bookshelf calls. It only ever holds imei; the
     * tab list steps build their own maps instead.
     */
    val map = HashMap<String, String>()

    val myapplication = MyApplication.instance

    init {
        // MyApplication.instance and its imei must both be non-null when the model is constructed,
        // otherwise a !! throws before any request is made.
        map["imei"] = myapplication!!.imei!!
    }

    /**
     * Starts only the banner request; every later step is triggered from the previous step's
     * onFinish.
     */
    override fun startNetRequest(launch: ILaunchImage) {
        getBanner(launch)
    }


    /**
     * bookshelf
     */
    private fun getBookShelf(launch: ILaunchImage){
        // The cast of launch to BaseActivity below requires the ILaunchImage passed in to be a
        // BaseActivity, otherwise it throws ClassCastException; the same holds for every step.
        val context: Context = launch.getMyContext()
        // Sets withcookie just before the bookshelf request. No other step here sets it and
        // nothing in this class clears it.
        myapplication?.withcookie = true
        (launch as BaseActivity).addSubscription(
                ApiClient.retrofit().getVulaeByRetrofit(launch.RetrofitUrl(map,myapplication?.bookshelfUrl!!)),
                object : ApiCallback() {
                    override fun onSuccess(model: ResponseBody) {
                        // Stores the DES-decrypted text rather than the raw body, so onFinish
                        // parses plaintext.
                        json=launch.DesdecryptDES(model.string())
                    }

                    override fun onFailure(msg: String) {
                        // If the detector reports no network, the user is asked to check the
                        // connection. Otherwise the failure is treated as a server communication
                        // error and logged under this step's number: 1 here, 2 for banner, 3 for
                        // class, 4 to 7 for the tab lists and 8 for hot key.
                        if(!NetworkDetector().detector(context)) {
                            context.toast(context, "请检查网络...")
                        }else{
                            Log.e("1","1")
                            context.toast(context, "与服务器通讯异常")
                        }
                        // Leaves the launch screen even after an error, so a failed request does
                        // not hold up startup.
                        launch.startactivityintent()
                    }

                    override fun onFinish() {
                        // Three outcomes, all ending in startactivityintent. Code "0" simply moves
                        // on, and "-10" first clears isloged. Any other code, for example "5",
                        // also shows a failure toast. Nothing from the bookshelf response is
                        // stored.
                        val code = JsonUtils().getCode(json!!)
                        if (code.equals("0")) {
                            launch.startactivityintent()
                        } else if (code.equals("-10")) {
                            myapplication!!.isloged = false
                            launch.startactivityintent()
                        } else {
                            context.toast(context, "获取数据失败")
                            launch.startactivityintent()
                        }
                    }
                }
        )
    }

    override fun waittime(launch: ILaunchImage) {


    }


    /**
     * Public first link of the chain. It sends only imei to BannerUrl and, on code "0", keeps the
     * JSON as getBannervalue before requesting the class data.
     */
    fun getBanner(launch: ILaunchImage) {
        val context: Context = launch.getMyContext()
        (launch as BaseActivity).addSubscription(
                ApiClient.retrofit().getVulaeByRetrofit(launch.RetrofitUrl(map,myapplication!!.BannerUrl)),
                object : ApiCallback() {
                    override fun onSuccess(model: ResponseBody) {
                        json=launch.DesdecryptDES(model.string())
                    }

                    override fun onFailure(msg: String) {
                        // Unlike the other steps, this one also logs the failure message it
                        // receives.
                        Log.e("banner",msg)
                        if(!NetworkDetector().detector(context)) {
                            context.toast(context, "请检查网络...")
                        }else{
                            Log.e("2","2")
                            context.toast(context, "与服务器通讯异常")
                        }
                        launch.startactivityintent()
                    }

                    override fun onFinish() {
                        // Any code other than "0" stops the chain here. No later request is made,
                        // and the launch screen moves on with only what earlier steps saved.
                        if (JsonUtils().getCode(json!!).equals("0")) {
                            myapplication!!.getBannervalue = json!!
                            getClass(launch)
                        } else {
                            context.toast(context, "获取数据失败")
                            launch.startactivityintent()
                        }

                    }
                }
        )
    }

    /**
     * 获取分类
     */
    private fun getClass(launch: ILaunchImage) {
        // Second link: uses the imei-only map against ClassUrl.
        val context: Context = launch.getMyContext()
        (launch as BaseActivity).addSubscription(
                ApiClient.retrofit().getVulaeByRetrofit(launch.RetrofitUrl(map,myapplication!!.ClassUrl)),
                object : ApiCallback() {
                    override fun onSuccess(model: ResponseBody) {
                        json=launch.DesdecryptDES(model.string())
                    }

                    override fun onFailure(msg: String) {
                        if(!NetworkDetector().detector(context)) {
                            context.toast(context, "请检查网络...")
                        }else{
                            Log.e("3","3")
                            context.toast(context, "与服务器通讯异常")
                        }
                        launch.startactivityintent()
                    }

                    override fun onFinish() {
                        if (JsonUtils().getCode(json!!).equals("0")) {
                            // Saved in the application before the next request overwrites json.
                            myapplication!!.getClassvalue = json!!
                            getFreeBookList(launch)
                        } else {
                            context.toast(context, "获取数据失败")
                            launch.startactivityintent()
                        }

                    }
                }
        )
    }


    /**
     * 免费列表
     */
    private fun getFreeBookList(launch: ILaunchImage) {
        val context: Context = launch.getMyContext()
        // A fresh map per tab request keeps page_index and tab_id out of the shared map used by
        // the non-tab steps. This step sends tab_id "1", and the next three send "0", "3" and "4",
        // all to tabBookUrl.
        var freemap = HashMap<String, String>()
        freemap["imei"] = myapplication!!.imei!!
        // page_index is read from the application at request time and converted to text for the
        // query map.
        freemap["page_index"] = myapplication!!.page_index.toString()
        freemap["tab_id"] = "1"
        (launch as BaseActivity).addSubscription(
                ApiClient.retrofit().getVulaeByRetrofit(launch.RetrofitUrl(freemap,myapplication!!.tabBookUrl)),
                object : ApiCallback() {
                    override fun onSuccess(model: ResponseBody) {
                        json=launch.DesdecryptDES(model.string())
                    }

                    override fun onFailure(msg: String) {
                        if(!NetworkDetector().detector(context)) {
                            context.toast(context, "请检查网络...")
                        }else{
                            Log.e("4","4")
                            context.toast(context, "与服务器通讯异常")
                        }
                        launch.startactivityintent()
                    }

                    override fun onFinish() {
                        if (JsonUtils().getCode(json!!).equals("0")) {
                            // On success the free list JSON is kept and the rank list request
                            // follows.
                            myapplication!!.getFreeBookvalue =json!!
                            getRanklist(launch)
                        } else {
                            context.toast(context, "获取数据失败")
                            launch.startactivityintent()
                        }

                    }
                }
        )
    }

    /**
     * 排行
     */
    private fun getRanklist(launch: ILaunchImage) {
        val context: Context = launch.getMyContext()
        // Same shape as the free list request, differing only in tab_id.
        var rankMap = HashMap<String, String>()
        rankMap["imei"] = myapplication!!.imei!!
        rankMap["page_index"] = myapplication!!.page_index.toString()
        rankMap["tab_id"] = "0"
        (launch as BaseActivity).addSubscription(
                ApiClient.retrofit().getVulaeByRetrofit(launch.RetrofitUrl(rankMap,myapplication!!.tabBookUrl)),
                object : ApiCallback() {
                    override fun onSuccess(model: ResponseBody) {
                        json=launch.DesdecryptDES(model.string())
                    }

                    override fun onFailure(msg: String) {
                        if(!NetworkDetector().detector(context)) {
                            context.toast(context, "请检查网络...")
                        }else{
                            Log.e("5","5")
                            context.toast(context, "与服务器通讯异常")
                        }
                        launch.startactivityintent()
                    }

                    override fun onFinish() {
                        if (JsonUtils().getCode(json!!).equals("0")) {
                            // Stored as getRankvalue before the male-channel list is requested.
                            myapplication!!.getRankvalue = json!!
                            getManlist(launch)
                        } else {
                            context.toast(context, "获取数据失败")
                            launch.startactivityintent()
                        }
                    }
                }
        )
    }

    /**
     * 男频列表
     */
    private fun getManlist(launch: ILaunchImage) {
        val context: Context = launch.getMyContext()
        // Built anew rather than reused from the previous step, since that map was local to it.
        var rankMap = HashMap<String, String>()
        rankMap["imei"] = myapplication!!.imei!!
        rankMap["page_index"] = myapplication!!.page_index.toString()
        rankMap["tab_id"] = "3"
        (launch as BaseActivity).addSubscription(
                ApiClient.retrofit().getVulaeByRetrofit(launch.RetrofitUrl(rankMap,myapplication!!.tabBookUrl)),
                object : ApiCallback() {
                    override fun onSuccess(model: ResponseBody) {
                        json=launch.DesdecryptDES(model.string())
                    }

                    override fun onFailure(msg: String) {
                        if(!NetworkDetector().detector(context)) {
                            context.toast(context, "请检查网络...")
                        }else{
                            Log.e("6","6")
                            context.toast(context, "与服务器通讯异常")
                        }
                        launch.startactivityintent()
                    }

                    override fun onFinish() {
                if (JsonUtils().getCode(json!!).equals("0")) {
                    // Stored as getManvalue, then the female-channel list is requested.
                    myapplication!!.getManvalue = json!!
                    getWoManlist(launch)
                } else {
                    context.toast(context, "获取数据失败")
                    launch.startactivityintent()
                }
                }
                }
        )
    }

    /**
     * 女频列表
     */
    private fun getWoManlist(launch: ILaunchImage) {
        val context: Context = launch.getMyContext()
        // Same parameters as the other tab steps, with tab_id "4".
        var rankMap = HashMap<String, String>()
        rankMap["imei"] = myapplication!!.imei!!
        rankMap["page_index"] = myapplication!!.page_index.toString()
        rankMap["tab_id"] = "4"
        (launch as BaseActivity).addSubscription(
                ApiClient.retrofit().getVulaeByRetrofit(launch.RetrofitUrl(rankMap,myapplication!!.tabBookUrl)),
                object : ApiCallback() {
                    override fun onSuccess(model: ResponseBody) {
                        json=launch.DesdecryptDES(model.string())
                    }

                    override fun onFailure(msg: String) {
                        if(!NetworkDetector().detector(context)) {
                            context.toast(context, "请检查网络...")
                        }else{
                            Log.e("7","7")
                            context.toast(context, "与服务器通讯异常")
                        }
                        launch.startactivityintent()
                    }

                    override fun onFinish() {
                        if (JsonUtils().getCode(json!!).equals("0")) {
                            // Stored as getWoManvalue; the JSON is then passed to getTabBookList
                            // before the hot search request starts.
                            myapplication!!.getWoManvalue = json!!
                            JsonUtils().getTabBookList(json!!)
                            getHotKey(launch)
                        } else {
                            context.toast(context, "获取数据失败")
                            launch.startactivityintent()
                        }
                    }
                }
        )
    }
    /**
     * 热门搜索词
     */
    private fun getHotKey(launch: ILaunchImage) {
        // Last step for every user; it uses the imei-only map against the hotKey URL.
        val context: Context = launch.getMyContext()
        (launch as BaseActivity).addSubscription(
                ApiClient.retrofit().getVulaeByRetrofit(launch.RetrofitUrl(map,myapplication!!.hotKey)),
                object : ApiCallback() {
                    override fun onSuccess(model: ResponseBody) {
                        json=launch.DesdecryptDES(model.string())
                    }

                    override fun onFailure(msg: String) {
                        if(!NetworkDetector().detector(context)) {
                            context.toast(context, "请检查网络...")
                        }else{
                            Log.e("8","8")
                            context.toast(context, "与服务器通讯异常")
                        }
                        launch.startactivityintent()
                    }
                    override fun onFinish() {
                        if (JsonUtils().getCode(json!!).equals("0")) {
                            // The hot key JSON is saved whether or not the bookshelf follows.
                            myapplication!!.getHotKey = json!!
                            // The bookshelf is fetched only when isloged is true. Otherwise the
                            // chain ends here and the launch screen moves on.
                            if(myapplication!!.isloged) {
                                getBookShelf(launch)
                            }else{
                                launch.startactivityintent()
                            }
                        } else {
                            context.toast(context, "获取数据失败")
                            // A failed hot key code skips the bookshelf even for a logged-in user.
                            launch.startactivityintent()
                        }
                    }
                }
        )
    }
}
