/*
 * Adapts an RxJava Subscriber of raw response bodies to three simpler callbacks. onNext passes
 * each body to onSuccess, onCompleted calls onFinish, and onError turns the throwable into a
 * message for onFailure.
 */
package com.cyvato.novelreader.Retrofit

import okhttp3.ResponseBody

import retrofit2.adapter.rxjava.HttpException

import rx.Subscriber

abstract class ApiCallback : Subscriber<ResponseBody>() {

    abstract fun onSuccess(model: ResponseBody)

    abstract fun onFailure(msg: String)

    abstract fun onFinish()


    override fun onCompleted() {
        onFinish()
    }

    /**
     * RxJava ends a stream with either onError or onCompleted, so onFinish does not run on a
     * failure.
     */
    override fun onError(e: Throwable?) {
        if (e is HttpException) {
            //HTTP错误
            var msg = e.message();
            var code=e.code()
            // A 504 is reported as a weak network, and 502 or 404 as a server error with a prompt
            // to retry later; any other code keeps the exception's own message.
            if (code==504){
                msg = "网络不给力"
            }
            if (code==502||code==404)
            {
                msg = "服务器异常，请稍后重试"
            }
            onFailure(msg)

        } else {
            //解析错误等其他错误
            onFailure(e.toString())
        }
    }

    override fun onNext(t: ResponseBody) {
        onSuccess(t)
    }
}
