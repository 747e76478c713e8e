/*
 * Adapts a Kotlin lambda to AndroidAsync's HttpServerRequestCallback, so a request handler can be
 * given as a function.
 */
package com.evvevan.freereader.Wifi

import com.koushikdutta.async.http.server.AsyncHttpServerRequest
import com.koushikdutta.async.http.server.AsyncHttpServerResponse
import com.koushikdutta.async.http.server.HttpServerRequestCallback

internal class WebServiceRequestCallback(private val function: (AsyncHttpServerRequest, AsyncHttpServerResponse) -> Unit) : HttpServerRequestCallback {
    /**
     * Passes each request and its response to the lambda, which must write the reply itself.
     */
    override fun onRequest(request: AsyncHttpServerRequest, response: AsyncHttpServerResponse) {
        function.invoke(request, response)
    }
}
