/*
 * Builds the Retrofit service on a new OkHttp client each time it is called, with a disk cache, a
 * cache interceptor that checks connectivity and a cookie jar tied to MyApplication fields. Two
 * one-shot flags on MyApplication steer cookies. logedstauts makes the next response's cookies go
 * to the persistent store. withcookie makes the next request load them from that store. Each flag
 * clears itself after one use, so a caller must set it just before the request it is meant for.
 */
package com.cyvato.novelreader.Retrofit

import android.content.Context

import com.cyvato.novelreader.MyApplication
import com.cyvato.novelreader.NetworkDetector

import java.io.File
import java.util.concurrent.TimeUnit

import okhttp3.Cache
import okhttp3.CacheControl
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response

import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object ApiClient {

    /**
     * Set once from MyApplication.instance when the object is first used. The code below
     * dereferences it with !!, so the application must exist before ApiClient is touched.
     */
    var myapplicaiton: MyApplication? = null
        private set

    init {
        myapplicaiton = MyApplication.instance
    }

    fun retrofit(): ApiStores {
        val okhttpbuile = OkHttpClient.Builder()
        //设置缓存文件的路径
        val file = File(myapplicaiton?.cacheDir, "netCache")
        // 50 * 1024 * 1024 = 52,428,800 bytes.
        val cache = Cache(file, (50 * 1024 * 1024).toLong())
        val cacheIntercepter = object : Interceptor {

            override fun intercept(chain: Interceptor.Chain?): Response {
                // When offline, FORCE_CACHE makes OkHttp answer from the cache only. With no
                // cached copy OkHttp returns a 504, which ApiCallback reports as a weak network.
                var request = chain!!.request()
                // 没网络
                if (!NetworkDetector().detector(myapplicaiton!!.applicationContext)) {
                    //强制取缓存
                    request = request.newBuilder().cacheControl(CacheControl.FORCE_CACHE).build()
                }
                var originalResponse = chain.proceed(request)


                if (NetworkDetector().detector(myapplicaiton!!.applicationContext)) {

                    //有网络情况下，不加载缓存
                    val maxAge = 0
                    originalResponse = originalResponse.newBuilder().header("Cache-Control", "public, max-age=" + maxAge).removeHeader("netCache").build()

                } else {

                    // 无网络加载缓存
                    val maxStale = 60 * 60 * 24 * 28 // tolerate 4-weeks stale
                    // The max-stale value works out to 60 * 60 * 24 * 28 = 2,419,200 seconds.
                    originalResponse = originalResponse.newBuilder().header("Cache-Control", "public, only-if-cached, max-stale=" + maxStale).removeHeader("nyn").build()
                }
                return originalResponse

            }
        }
        // Keyed by host. Each save replaces that host's list instead of merging into it, and this
        // same map object is what gets stored on MyApplication.
        val cookiestore = HashMap<String, List<Cookie>>()
        //构建cookiejar  会把服务器返回的Cookie保留到本地
        val persistentcookieStore = PersistentCookieStore(myapplicaiton as Context)

        // Added with addInterceptor, so it runs above OkHttp's cache layer: the FORCE_CACHE
        // rewrite steers the cache lookup, while the Cache-Control rewrites change only the
        // response returned to the caller.
        okhttpbuile.cache(cache).addInterceptor(cacheIntercepter)//添加缓存拦截器


        //添加并构建一个cookiejar
        okhttpbuile.connectTimeout(60, TimeUnit.SECONDS)
                .cookieJar(object : CookieJar {
                    //保存从服务器返回的cookie
                    override fun saveFromResponse(url: HttpUrl?, cookies: List<Cookie>?) {

                        cookiestore.put(url?.host()!!, cookies!!)
                        // With the login flag set, the map becomes logcookie, the flag is cleared,
                        // and this host's cookies are written to the persistent store. Otherwise
                        // the map becomes the in-memory cookies that loadForRequest reads.
                        if (myapplicaiton?.logedstauts!!) {
                            myapplicaiton!!.logcookie = cookiestore

                            myapplicaiton!!.logedstauts = false
                            //保存到本地
                            for (i in 0..myapplicaiton?.logcookie!![url.host()]!!.size - 1) {
                                persistentcookieStore.add(url, myapplicaiton?.logcookie!![url.host()]!![i])
                            }
                        } else
                            myapplicaiton!!.cookies = cookiestore
                    }

                    // Normally returns this host's in-memory cookies, or an empty list if there
                    // are none. With withcookie set, it clears the flag, loads the host's cookies
                    // from the persistent store into a new logcookie map and returns them.
                    override fun loadForRequest(url: HttpUrl?): List<Cookie> {
                        //从内存中取出指定网址的cookie
                        var cookie: List<Cookie>? = myapplicaiton?.cookies?.get(url?.host())

                        if (myapplicaiton?.withcookie!!) {
                            myapplicaiton!!.withcookie = false
                            val cookies = HashMap<String, List<Cookie>>()
                            cookies.put(url?.host()!!, persistentcookieStore[url])
                            myapplicaiton!!.logcookie = cookies
                            cookie = myapplicaiton!!.logcookie?.get(url.host())!!
                        } else {
                            if (cookie == null)
                                cookie = ArrayList()
                        }
                        return cookie
                    }

                })
        val build= okhttpbuile.build()

        // The RxJava call adapter is what lets ApiStores return an Observable.
        val retrofit = Retrofit.Builder().baseUrl(ApiStores.API_SERVER_URL).addConverterFactory(GsonConverterFactory.create()).addCallAdapterFactory(RxJavaCallAdapterFactory.create()).client(build).build()




        return retrofit.create(ApiStores::class.java)
    }

}
