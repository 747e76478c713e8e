package com.evvevan.freereader.Wifi

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import com.cyvato.novelreader.Utils.Reader.db.BookList
import com.hwangjr.rxbus.RxBus
import com.koushikdutta.async.AsyncServer
import com.koushikdutta.async.callback.CompletedCallback
import com.koushikdutta.async.callback.DataCallback
import com.koushikdutta.async.http.body.MultipartFormDataBody
import com.koushikdutta.async.http.server.AsyncHttpServer
import com.koushikdutta.async.http.server.AsyncHttpServerRequest
import com.koushikdutta.async.http.server.AsyncHttpServerResponse
import org.litepal.crud.DataSupport
import java.io.File
import java.io.FileOutputStream
import java.net.URLDecoder

/**
 * Wi-Fi transfer: while running, serves the upload page (assets/wifi/index.html) at "/" on
 * Constants.HTTP_PORT and takes multipart uploads posted to "/upload" (file field "file", optional
 * "filename" field ahead of it) into Constants.DIR, each as a shelf row, then posts
 * "LOAD BOOK LIST" so the shelf reloads.
 */
class WebService : Service() {

    companion object {
        fun start(context: Context) {
            context.startService(Intent(context, WebService::class.java))
        }

        fun stop(context: Context) {
            context.stopService(Intent(context, WebService::class.java))
        }
    }

    private var server: AsyncHttpServer? = null
    // Its own event loop, so stopping the service ends the server's threads too.
    private val loop = AsyncServer()

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        server = AsyncHttpServer()
        server?.get("/", WebServiceRequestCallback { _, response ->
            val page = assets.open("wifi/index.html").use { it.readBytes() }
            response.send("text/html; charset=utf-8", page)
        })
        server?.post("/upload", WebServiceRequestCallback { request, response -> receive(request, response) })
        server?.listen(loop, Constants.HTTP_PORT)
    }

    override fun onDestroy() {
        server?.stop()
        server = null
        loop.stop()
        super.onDestroy()
    }

    /**
     * Writes each file part of the multipart body to Constants.DIR under its own name (any path
     * stripped); when the body ends, stores the files as BookList rows and announces them.
     */
    private fun receive(request: AsyncHttpServerRequest, response: AsyncHttpServerResponse) {
        val body = request.body as? MultipartFormDataBody
        if (body == null) {
            response.code(400).send("multipart/form-data expected")
            return
        }
        val files = ArrayList<File>()
        var out: FileOutputStream? = null
        body.setMultipartCallback { part ->
            out?.close()
            out = null
            if (part.isFile && !part.filename.isNullOrEmpty()) {
                // Header lines are read as ASCII, so the page also sends the name URL-encoded in
                // the "filename" field ahead of the file; without it the part's own name is used.
                val name = body.getField("filename")?.let { URLDecoder.decode(it, "UTF-8") }
                Constants.DIR.mkdirs()
                val file = File(Constants.DIR, File(if (name.isNullOrEmpty()) part.filename else name).name)
                files.add(file)
                out = FileOutputStream(file)
                body.dataCallback = DataCallback { _, bb ->
                    out?.write(bb.allByteArray)
                    bb.recycle()
                }
            }
        }
        request.endCallback = CompletedCallback { ex ->
            out?.close()
            if (ex != null) {
                response.code(500).send(ex.toString())
                return@CompletedCallback
            }
            for (file in files) {
                DataSupport.deleteAll(BookList::class.java, "bookpath = ?", file.absolutePath)
                val book = BookList()
                book.bookname = file.name.removeSuffix(".txt")
                book.bookpath = file.absolutePath
                book.save()
            }
            RxBus.get().post(Constants.LOAD_BOOK_LIST, files.joinToString { it.name })
            response.redirect("/")
        }
    }
}
