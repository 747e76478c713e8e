/*
 * Loads a shelf book's reading text through a chain of network calls. It first fetches the book's
 * chapter list, then the saved or first chapter's content. When the server reports an unpaid
 * chapter, it shows a purchase dialog, and confirming it buys the chapter and reloads the content.
 * Each request is registered through the hosting BaseActivity: onSuccess decrypts the body, and
 * onFinish branches on the parsed result code. The chapter list is kept in MyApplication so the
 * purchase step can reuse it, and failure paths call shelf.dialogSetMiss.
 */
package com.cyvato.novelreader.Model.FragmentModel

import android.content.DialogInterface
import android.content.SharedPreferences
import android.support.v7.app.AlertDialog

import com.cyvato.novelreader.Base.BaseActivity
import com.cyvato.novelreader.Fragment.FragmentInterface.IShelf
import com.cyvato.novelreader.MyApplication
import com.cyvato.novelreader.NetworkDetector
import com.cyvato.novelreader.Retrofit.ApiCallback
import com.cyvato.novelreader.Retrofit.ApiClient
import com.cyvato.novelreader.Utils.Bean
import com.cyvato.novelreader.Utils.JsonUtils
import com.cyvato.novelreader.Utils.Reader.db.BookList
import com.cyvato.novelreader.Utils.toast

import java.util.ArrayList
import java.util.HashMap

import okhttp3.ResponseBody

class ShelfModel : IShelfModel {
    /**
     * Entry point from the shelf; content is only ever requested after the chapter-list request
     * finishes.
     */
    override fun getContentByRequest(freeBookBean: BookList, shelf: IShelf, sharedPreferences: SharedPreferences) {
        getChapter(shelf, freeBookBean, sharedPreferences)
    }

    /**
     * Read once when the model is created; this class writes the chapter list, current chapter
     * name, chapter index and cookie flag into it.
     */
    val myapplication: MyApplication? = MyApplication.instance

    private fun getChapter(shelf: IShelf, freeBookBean: BookList, sharedPreferences: SharedPreferences) {
        val context = shelf.getMyContext()
        // Filled only by onSuccess; onFinish parses whatever it holds, so after a failed request
        // it still has its starting value.
        var json = ""
        val chaptermap = HashMap<String, String>()
        chaptermap.put("imei",
                ApiClient.myapplicaiton?.imei!!)
        chaptermap.put("book_id", freeBookBean.bookid)
        (context as BaseActivity).addSubscription(ApiClient.retrofit().getVulaeByRetrofit(context.RetrofitUrl(chaptermap, ApiClient.myapplicaiton!!.chapterUrl)),
                object : ApiCallback(){
                    override fun onSuccess(model: ResponseBody) {

                        // The body is decrypted with the activity's DesdecryptDES before any JSON
                        // parsing.
                        json = context.DesdecryptDES(model.string())
                    }

                    override fun onFailure(msg: String) {
                        // Separates lost connectivity from a server failure for the toast only;
                        // both cases dismiss the shelf's dialog.
                        if(!NetworkDetector().detector(context)){
                            context.toast(context, "请检查网络...")
                        } else {
                            context.toast(context, "获取数据失败")
                        }
                        shelf.dialogSetMiss()
                    }

                    override fun onFinish() {
                        if (JsonUtils().getCode(json).equals("0")){
                            var list = JsonUtils().getChapter(json)
                            // The list is stored before the empty check, and bugChapter later
                            // reads it back from chapterbybooid to reload content.
                            myapplication?.chapterbybooid = list
                            if (list.size > 0){
                                getContent(shelf,list,sharedPreferences,freeBookBean)
                            } else {
                                context.toast(context, "本书暂无章节")
                                shelf.dialogSetMiss()
                            }
                        } else {
                            context.toast(context, "获取数据失败")
                            shelf.dialogSetMiss()
                        }
                    }
                })
    }

    /**
     * Builds the content request from the book's saved reading point and, on code "0", hands the
     * text to the shelf's reader; other codes lead to purchase, login or error handling.
     */
    private fun getContent(shelf: IShelf, list: ArrayList<Bean.chapterbean>, sharedPreferences: SharedPreferences, freeBookBean: BookList) {
        val context = shelf.getMyContext()
        if (list.size > 0){
            // The flag is only set to true here when logged in; this method never resets it.
            if (myapplication?.isloged!!){
                myapplication!!.withcookie = true
            }
            val chaptermap = HashMap<String, String>()
            // The resume point is stored under the book name. For a book named N, the chapter id
            // is under N, its name under N + "chapter" and its index under N + "number". With
            // nothing saved, chapter_id is list[0]'s id and position is 0.
            val chapterid = sharedPreferences.getString(freeBookBean.bookname, list[0].chapterId.toString())
            val chaptername = sharedPreferences.getString(freeBookBean.bookname + "chapter", list[0].chapterName)
            val position = sharedPreferences.getInt(freeBookBean.bookname + "number", 0)
            chaptermap.put("imei",
                    ApiClient.myapplicaiton?.imei!!)
            var json = ""
            chaptermap.put("chapter_id", chapterid)
            // Set to the first chapter before the request; on code "0" it is replaced by the saved
            // chaptername.
            ApiClient.myapplicaiton!!.readbookchapter = list[0].chapterName
            (context as BaseActivity).addSubscription(ApiClient.retrofit().getVulaeByRetrofit((context as BaseActivity).RetrofitUrl(chaptermap, ApiClient.myapplicaiton!!.contentUrl)),
                    object : ApiCallback(){
                        override fun onSuccess(model: ResponseBody) {
                            json = (context as BaseActivity).DesdecryptDES(model.string())
                        }

                        override fun onFailure(msg: String) {
                            if (!NetworkDetector().detector(context)){
                                context.toast(context, "请检查网络...")
                            } else {
                                context.toast(context, "与服务器通讯异常")
                            }
                            shelf.dialogSetMiss()
                        }

                        override fun onFinish() {
                            val code = JsonUtils().getCode(json)
                            if (code == "0"){
                                shelf.freeReader(JsonUtils().getContent(json))
                                myapplication!!.readbookchapter = chaptername
                                myapplication!!.currReaderChapter = position
                            } else if (code == "-11"){
                                context.toast(context, "章节未购买")
                                shelf.dialogSetMiss()
                                initDialog(context,chapterid,shelf,sharedPreferences,freeBookBean, JsonUtils().getPayBean(json))
                            } else if (code == "-10"){
                                context.toast(context, "付费章节，请先登录")
                                shelf.dialogSetMiss()
                            } else {
                                context.toast(context, "获取数据失败")
                                shelf.dialogSetMiss()
                            }
                        }
                    })
        } else {
            // Guard for an empty chapter list, which has no first chapter to default to.
            context.toast(context, "获取数据失败")
            shelf.dialogSetMiss()
        }
    }
    /**
     * Asks whether to spend payBean.saleprice reading coins on the chapter named in payBean. "是"
     * (yes) buys chapter_id, while "否" (no) only closes this alert.
     */
    private fun initDialog(context: BaseActivity, chapter_id: String, shelf: IShelf, sharedPreferences: SharedPreferences, freeBookBean: BookList, payBean: Bean.payBean) {
        val dialog = AlertDialog.Builder(context)
        dialog.setTitle("章节未购买")
        dialog.setMessage("是否花费" + payBean.saleprice +
                "阅读币购买《" + payBean.chtapter + "》")
        dialog.setPositiveButton("是", DialogInterface.OnClickListener { dialogInterface, i ->
            bugChapter(context, chapter_id, shelf, sharedPreferences, freeBookBean)
        })
        dialog.setNegativeButton("否", DialogInterface.OnClickListener { dialogInterface, i -> dialogInterface.dismiss() })
        dialog.show()
    }

    /**
     * Buys chapter_id at bugChapterUrl, sending the cookie flag when logged in. On success it
     * reloads content from the chapter list that getChapter stored, so getChapter must have run
     * first.
     */
    private fun bugChapter(context: BaseActivity, chapter_id: String, shelf: IShelf, sharedPreferences: SharedPreferences, freeBookBean: BookList) {
        if (myapplication?.isloged!!){
            myapplication!!.withcookie = true
        }
        val map = HashMap<String, String>()
        map.put("imei",
                myapplication!!.imei!!)
        map.put("chapterid", chapter_id)
        var json = ""
        context.addSubscription(ApiClient.retrofit().getVulaeByRetrofit(context.RetrofitUrl(map, myapplication!!.bugChapterUrl)),
                object : ApiCallback(){
                    override fun onSuccess(model: ResponseBody) {
                        json = context.DesdecryptDES(model.string())
                    }

                    override fun onFailure(msg: String) {
                        if (!NetworkDetector().detector(context)){
                            context.toast(context, "请检查网络...")
                        } else {
                            context.toast(context, "与服务器通讯异常")
                        }
                        shelf.dialogSetMiss()
                    }

                    override fun onFinish() {
                        val code = JsonUtils().getCode(json)
                        if (code == "0"){
                            context.toast(context, "购买成功")
                            // getContent reads the chapter id from SharedPreferences again, not
                            // from chapter_id, so the reload requests whichever chapter is saved
                            // for the book.
                            getContent(shelf,ApiClient.myapplicaiton?.chapterbybooid!!,sharedPreferences,freeBookBean)
                        } else if (code == "-12"){
                            context.toast(context, "账户余额不足，请充值后购买")
                            shelf.dialogSetMiss()
                        } else {
                            context.toast(context, "购买失败")
                            shelf.dialogSetMiss()
                        }
                    }
                })
    }
}
