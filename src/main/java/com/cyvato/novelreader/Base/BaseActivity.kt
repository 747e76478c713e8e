/*
 * Base activity that holds a spinner progress dialog and one subscription group for network
 * requests. Subclasses pass an Observable and Subscriber to addSubscription, which runs on the IO
 * scheduler and delivers on the main thread. onDestroy cancels the whole group. Helpers build
 * request URLs and decrypt responses.
 */
package com.cyvato.novelreader.Base

import android.app.ProgressDialog
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.util.Log

import com.cyvato.novelreader.Utils.DES
import com.cyvato.novelreader.Utils.Desenctory
import com.cyvato.novelreader.Utils.map2json

import okhttp3.ResponseBody

import rx.Observable
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

open class BaseActivity : AppCompatActivity() {
    var mypDialog: ProgressDialog? = null
    /**
     * Once unsubscribed, a CompositeSubscription unsubscribes anything added afterwards at once,
     * so late requests never run.
     */
    val mComPositeSubscription: CompositeSubscription = CompositeSubscription()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created here, so dialogshow and dialogdismiss do nothing if called before onCreate.
        mypDialog = ProgressDialog(this)
        mypDialog?.setProgressStyle(ProgressDialog.STYLE_SPINNER)//设置进度条风格，风格为圆形，旋转的
        mypDialog?.setMessage("请稍等...")
        mypDialog?.isIndeterminate = true//设置ProgressDialog 的进度条是否不明确
        mypDialog?.setCanceledOnTouchOutside(false)//设置ProgressDialog 点击外部区域是否可以取消
    }

    fun dialogshow() {
        mypDialog?.show()
    }

    fun dialogdismiss() {
        mypDialog?.dismiss()
    }

    override fun onDestroy() {
        if (mComPositeSubscription.hasSubscriptions()) {
            mComPositeSubscription.unsubscribe()
        }
        super.onDestroy()
    }

    open fun addSubscription(observable: Observable<ResponseBody>, subscriber: Subscriber<ResponseBody>) {
        // Emissions the subscriber has not requested are dropped, not queued; observeOn lets the
        // subscriber touch views.
        mComPositeSubscription.add(observable
                .subscribeOn(Schedulers.io())
                .onBackpressureDrop()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber));
    }

    /**
     * Returned unshown so callers can add buttons before show; the negative button only closes the
     * dialog.
     */
    open fun initDialog(title: String,msg:String,name:String): AlertDialog.Builder {

         val dialog =  AlertDialog.Builder(this)
         dialog.setTitle(title)
         dialog.setMessage(msg)
        dialog.setNegativeButton(name) { d, _ ->
            // 消除当前dialog
            d.dismiss()
        }
       return dialog
    }


    @Throws(Exception::class)
    fun RetrofitUrl(map: HashMap<String, String>, urlstring: String):String {
        // The result of Desenctory is appended straight onto urlstring, with no separator added.
        val maptjson = this.map2json(map)
        val desenctory = this.Desenctory(maptjson)
        val url = urlstring +  desenctory
        Log.e("url",url)
        return url

    }

    @Throws(Exception::class)
    fun DesdecryptDES(json: String): String {
        // The key is fetched on every call, and any failure propagates to the caller.
        val key = DES.mypassword()
        return DES.decryptDES(json,key)

    }




}
