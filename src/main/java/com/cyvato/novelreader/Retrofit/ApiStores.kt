/*
 * Declares the one endpoint: a GET to a full URL given at call time, sent with a fixed User-Agent
 * and emitted as a raw ResponseBody Observable.
 */
package com.cyvato.novelreader.Retrofit

import okhttp3.ResponseBody

import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Url

import rx.Observable

interface ApiStores {

    companion object {
        /**
         * The api.server.url system property overrides this default.
         */
        val API_SERVER_URL = System.getProperty("api.server.url", "https://pub.novelapi.example/")//baseurl
    }

    @Headers("User-Agent: DWMReadApp/android")
    @GET
    fun getVulaeByRetrofit(@Url url: String): Observable<ResponseBody>

}
