/*
 * Loads data for a book detail screen and runs the free-reading flow. freeReaderRequest fetches
 * the chapter list, stores it on the application, then fetches the saved or first chapter's
 * content; an unpurchased code opens a purchase dialog, and bugChapter runs getContent again after
 * a successful buy. Each request puts the device imei in a map, sends it through
 * context.RetrofitUrl and ApiClient, stores the decrypted body in onSuccess and acts on its
 * response code in onFinish. State shared across calls lives on MyApplication: login and cookie
 * flags, chapter list, shelf list and reading position.
 */
package com.cyvato.novelreader.Model

import android.content.Context
import android.content.DialogInterface
import android.support.v7.app.AlertDialog

import com.cyvato.novelreader.Base.BaseActivity
import com.cyvato.novelreader.Model.ModelInterface.IBookModel
import com.cyvato.novelreader.MyApplication
import com.cyvato.novelreader.NetworkDetector
import com.cyvato.novelreader.Retrofit.ApiCallback
import com.cyvato.novelreader.Retrofit.ApiClient
import com.cyvato.novelreader.Utils.Bean
import com.cyvato.novelreader.Utils.JsonUtils
import com.cyvato.novelreader.Utils.toast
import com.cyvato.novelreader.View.BookInfoActivity
import com.cyvato.novelreader.View.ViewInterface.IBookInfo

import java.util.ArrayList
import java.util.HashMap

import okhttp3.ResponseBody

/**
 * Keeps no state of its own; everything shared goes through the application object below.
 */
class BookModel : IBookModel {

    /**
     * Read once when the model is built; the requests dereference it with !!, so they throw if the
     * instance was null at that moment.
     */
    val myapplication = MyApplication.instance

    /**
     * The dialog opened here is closed by missDialog at the end of the chapter or content request
     * chain.
     */
    override fun freeReaderRequest(bookinfo: IBookInfo) {
        bookinfo.showDialog()
        getChatper(bookinfo)
    }

    /**
     * Searches free books by the current book's author and passes the parsed list to listReflush
     * only when the response code is "0".
     */
    override fun getListModel(bookinfo: IBookInfo) {
        val context = bookinfo.getMyContext()
        val freebean = bookinfo.getBookBean()
        val map = HashMap<String,String>()
        // Shared by the callbacks: onSuccess writes the decrypted body and onFinish parses
        // whatever was stored.
        var json = ""
        map.put("imei",myapplication!!.imei!!)
        map.put("keyword",freebean.author)
        (context as BookInfoActivity).addSubscription(ApiClient.retrofit().getVulaeByRetrofit(context.RetrofitUrl(map,myapplication.freeBookUrl)), object : ApiCallback() {
            override fun onSuccess(model: ResponseBody) {
                json = context.DesdecryptDES(model.string())
            }

            override fun onFailure(msg: String) {

                // The toast depends on connectivity: a network-check message when NetworkDetector
                // reports no connection, otherwise a server-communication message.
                if (!NetworkDetector().detector(context)) {
                    context.toast(context, "请检查网络...")
                } else {
                    context.toast(context, "与服务器通讯异常")
                }

                bookinfo.missDialog()
            }

            override fun onFinish() {
                if (JsonUtils().getCode(json).equals("0")){
                    val list = JsonUtils().getFreeBookList(json)
                    bookinfo.listReflush(list)
                }else{
                    context.toast(context,"获取数据失败")
                }
            }
        })
    }

    /**
     * First step of free reading: on code "0" with at least one chapter it hands off to
     * getContent, otherwise it shows a toast and closes the dialog.
     */
    private fun getChatper(bookinfo: IBookInfo){
        val bean = bookinfo.getBookBean()
        val context = bookinfo.getMyContext()
        var json = ""
        // Records which book is being read before any request is made.
        myapplication?.readbookname = bean.obookname
        var chaptermap = HashMap<String,String>()
        chaptermap.put("imei",myapplication?.imei!!)
        chaptermap.put("book_id",bean.bookId.toString())
        (context as BaseActivity).addSubscription(ApiClient.retrofit().getVulaeByRetrofit(context.RetrofitUrl(chaptermap,myapplication.chapterUrl)), object : ApiCallback() {
            override fun onSuccess(model: ResponseBody) {
                json = context.DesdecryptDES(model.string())
            }

            override fun onFailure(msg: String) {
                if (!NetworkDetector().detector(context)) {
                    context.toast(context, "请检查网络...")
                } else {
                    context.toast(context, "与服务器通讯异常")
                }

                bookinfo.missDialog()
            }

            override fun onFinish() {
                if (JsonUtils().getCode(json).equals("0")){
                    val list = JsonUtils().getChapter(json)
                    // Kept on the application so bugChapter can call getContent again without
                    // fetching the chapter list a second time.
                    myapplication.chapterbybooid = list
                    if (list.size>0) {
                        getContent(bookinfo, list)
                    }else {
                        context.toast(context, "本书暂无章节")
                        bookinfo.missDialog()
                    }
                }else{
                    context.toast(context,"获取数据失败")
                    bookinfo.missDialog()
                }
            }

        })
    }

    /**
     * Requests the text of the chapter the reader last stopped at, or the first chapter when
     * nothing was saved.
     */
    private fun getContent(bookinfo: IBookInfo,chapterlist:ArrayList<Bean.chapterbean>){
        val context = bookinfo.getMyContext()
        val shareprefres = context.getSharedPreferences("BookInfo", Context.MODE_PRIVATE)
        // The resume point is kept in the "BookInfo" preferences under the book name; with no
        // saved entry and a first chapterId of 101, "101" is sent as chapter_id.
        val bookChapterId: String = shareprefres.getString(bookinfo.getBookBean().obookname,chapterlist.get(0).chapterId.toString())
        if (chapterlist.size > 0) {
            // The cookie flag is set only for logged-in users, before the request goes out.
            if (myapplication?.isloged!!) {
                myapplication.withcookie = true
            }
            var chaptermap = HashMap<String, String>()
            // Name and position use the book name plus "chapter" and "number" as keys, falling
            // back to the first chapter's name and 0.
            var chaptername = shareprefres.getString(
                    bookinfo.getBookBean().obookname + "chapter",
                    chapterlist.get(0).chapterName)
            var position = shareprefres.getInt(bookinfo.getBookBean().obookname + "number",0)
            chaptermap.put("imei", myapplication.imei!!)
            var json = ""
            chaptermap.put("chapter_id", bookChapterId)
            (context as BaseActivity).addSubscription(ApiClient.retrofit().getVulaeByRetrofit(context.RetrofitUrl(chaptermap, myapplication.contentUrl)), object : ApiCallback() {
                override fun onSuccess(model: ResponseBody) {
                    json = context.DesdecryptDES(model.string())
                }

                override fun onFailure(msg: String) {
                    if (!NetworkDetector().detector(context)) {
                        context.toast(context, "请检查网络...")
                    } else {
                        context.toast(context, "与服务器通讯异常")
                    }

                    bookinfo.missDialog()
                }

                // "0" shows the content, "-11" offers a purchase, "-10" asks for login and any
                // other code reports failure; missDialog runs after every branch.
                override fun onFinish() {
                    val code = JsonUtils().getCode(json)
                    if (code.equals("0")){
                        val content = JsonUtils().getContent(json)
                        bookinfo.missDialog()
                        bookinfo.freeReader(content)
                        // The reading name and position on the application change only when the
                        // content loads.
                        myapplication.readbookchapter = chaptername
                        myapplication.currReaderChapter = position
                    }else if (code.equals("-11")){
                        context.toast(context,"章节未购买")
                        initDialog(context, bookChapterId,bookinfo)
                    }else if (code.equals("-10")){
                        context.toast(context,"付费章节，请先登录")
                    }else{
                        context.toast(context, "获取数据失败")
                    }
                    bookinfo.missDialog()
                }
            })
        } else {
            context.toast(context, "获取数据失败")
            bookinfo.missDialog()
        }
    }

    /**
     * Confirming buys the same chapter id that was just refused; declining only closes the dialog.
     */
    private fun initDialog(context: BaseActivity,chapter_id: String,bookinfo: IBookInfo){
        val dialog = AlertDialog.Builder(context)
        dialog.setTitle("章节未购买")
        dialog.setMessage("是否购买此章节")
        dialog.setPositiveButton("是",DialogInterface.OnClickListener { dialogInterface, i -> bugChapter(context, chapter_id,bookinfo) })
        dialog.setNegativeButton("否",DialogInterface.OnClickListener { dialogInterface, i -> dialogInterface.dismiss() })
        dialog.show()
    }

    /**
     * Sends a purchase request for one chapter, with the cookie flag set when logged in.
     */
    private fun bugChapter(context: BaseActivity,chapter_id: String,bookinfo: IBookInfo){

        if (myapplication?.isloged!!){
            myapplication.withcookie = true
        }
        val map = HashMap<String,String>()
        map.put("imei",myapplication.imei!!)
        map.put("chapterid",chapter_id)
        var json = ""
        context.addSubscription(ApiClient.retrofit().getVulaeByRetrofit(context.RetrofitUrl(map,myapplication.bugChapterUrl)),object : ApiCallback(){
            override fun onSuccess(model: ResponseBody) {
                json = context.DesdecryptDES(model.string())
            }

            // Unlike the other failure handlers, this one leaves the loading dialog untouched.
            override fun onFailure(msg: String) {
                if (!NetworkDetector().detector(context)) {
                    context.toast(context, "请检查网络...")
                } else {
                    context.toast(context, "与服务器通讯异常")
                }
            }

            override fun onFinish() {
                val code = JsonUtils().getCode(json)
                if (code.equals("0")){
                    context.toast(context,"购买成功")
                    // getContent reads the chapter id from preferences again, so the retry asks
                    // for the chapter saved there, the one just bought unless the preferences
                    // changed in between.
                    getContent(bookinfo,myapplication.chapterbybooid!!)
                }else if (code.equals("-12")){
                    // "-12" is the code for a balance too low to buy the chapter.
                    context.toast(context,"账户余额不足，请充值后购买")
                }else{
                    context.toast(context,"购买失败")
                }
            }
        })
    }

    /**
     * The cookie flag is always set. Logged-in users also send the book to the server, and the
     * local add then runs in the callbacks; otherwise it runs at once.
     */
    override fun addShelfRequest(bookinfo: IBookInfo) {
        myapplication?.withcookie = true
        val bean = bookinfo.getBookBean()
        val context = bookinfo.getMyContext()
        // This is the application's own list object, so add changes it in place before it is
        // assigned to both myBookShelf and myShelf.
        val list = myapplication?.myBookShelf
        if (myapplication?.isloged!!){
            val map = HashMap<String,String>()
            var json = ""
            map.put("imei",myapplication.imei!!)
            map.put("book_id",bean.bookId.toString())
            (context as BaseActivity).addSubscription(ApiClient.retrofit().getVulaeByRetrofit(context.RetrofitUrl(map,myapplication.addBookInshelfUrl)),object :ApiCallback(){
                override fun onSuccess(model: ResponseBody) {
                    json = context.DesdecryptDES(model.string())
                }

                override fun onFailure(msg: String) {
                    // Books count as duplicates when obookname matches; the early return skips the
                    // add and the addShelf callback.
                    for (i in 0 until list!!.size){
                        if (bean.obookname == list.get(i).obookname){
                            context.toast(context,"请不要重复添加")
                            return
                        }
                    }
                    list.add(bean)
                    myapplication.myBookShelf = list
                    myapplication.myShelf = list
                    bookinfo.addShelf()
                }

                override fun onFinish() {
                    // Same duplicate check and local add as the failure path, so the shelf is
                    // updated whatever the server replies.
                    for (i in 0 until list!!.size){
                        if (bean.obookname == list.get(i).obookname){
                            context.toast(context,"请不要重复添加")
                            return
                        }
                    }
                    list.add(bean)
                    myapplication.myBookShelf = list
                    myapplication.myShelf = list
                    bookinfo.addShelf()
                }
            })
        }else{
            // Logged-out path: the book is stored only in the in-memory shelf lists.
            for (i in 0 until list!!.size){
                if (bean.obookname == list.get(i).obookname){
                    context.toast(context,"请不要重复添加")
                    return
                }
            }
            list.add(bean)
            myapplication.myBookShelf = list
            myapplication.myShelf = list
            bookinfo.addShelf()
        }
    }

}
