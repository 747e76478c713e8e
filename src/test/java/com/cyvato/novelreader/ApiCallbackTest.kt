/*
 * Drives an ApiCallback subclass directly, with no network. Each hook writes to said, and each
 * test reads said right after a call to see which hook ran and with what text.
 */
package com.cyvato.novelreader

import com.cyvato.novelreader.Retrofit.ApiCallback
import okhttp3.MediaType
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Test
import retrofit2.Response
import retrofit2.adapter.rxjava.HttpException
import java.io.IOException

class ApiCallbackTest {
    private var said = ""

    private val callback = object : ApiCallback() {
        override fun onSuccess(model: ResponseBody) { said = "success " + model.string() }
        override fun onFailure(msg: String) { said = msg }
        override fun onFinish() { said = "finish" }
    }

    /**
     * Response.error rejects codes below 400, so only error codes can be built here.
     */
    private fun http(code: Int) = HttpException(Response.error<Any>(code, ResponseBody.create(MediaType.parse("text/plain"), "")))

    @Test
    fun mapsErrorsToMessages() {
        callback.onError(http(504))
        assertEquals("网络不给力", said)
        callback.onError(http(502))
        assertEquals("服务器异常，请稍后重试", said)
        callback.onError(http(404))
        assertEquals("服务器异常，请稍后重试", said)
        callback.onError(http(500))
        // A code outside the mapped ones yields the response's message, which Response.error sets
        // to "Response.error()".
        assertEquals("Response.error()", said)
        callback.onError(IOException("refused"))
        assertEquals("java.io.IOException: refused", said)
    }

    @Test
    fun passesRepliesAndCompletionOn() {
        callback.onNext(ResponseBody.create(null, "body"))
        assertEquals("success body", said)
        callback.onCompleted()
        assertEquals("finish", said)
    }
}
