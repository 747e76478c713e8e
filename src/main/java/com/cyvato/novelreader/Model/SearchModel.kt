/*
 * Builds the search screen's behaviour: a clickable hot-keyword cloud and a button that switches
 * between cancelling and running a keyword search. setFlowlayout fills the FlowLayout from the
 * stored hot-key data. setOkOrCannel wires a text watcher and the button's click listener, which
 * share the notext flag. A search sends the imei and keyword to the free-book URL and hands a
 * non-empty result list to the view's adapterflash together with the ListView.
 */
package com.cyvato.novelreader.Model

import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.cyvato.novelreader.Base.BaseActivity
import com.cyvato.novelreader.Model.ModelInterface.ISearchModel
import com.cyvato.novelreader.MyApplication
import com.cyvato.novelreader.NetworkDetector
import com.cyvato.novelreader.Retrofit.ApiCallback
import com.cyvato.novelreader.Retrofit.ApiClient
import com.cyvato.novelreader.Utils.FlowLayout
import com.cyvato.novelreader.Utils.JsonUtils
import com.cyvato.novelreader.Utils.toast
import com.cyvato.novelreader.View.ViewInterface.ISearch
import okhttp3.ResponseBody

class SearchModel : ISearchModel {
    val myapplication = MyApplication.instance

    override fun setFlowlayout(flowLayout: FlowLayout, search: ISearch) {
        var context = search.getMyContext()
        var utils = JsonUtils()
        // Hot words come from parsing myapplication.getHotKey, and each word gets one TextView,
        // added in list order.
        var mDatas = utils.getHotKey(myapplication!!.getHotKey)

        for (i in 0..mDatas.size - 1) {
            var tv = TextView(context)
            tv.text = mDatas[i]
            tv.setPadding(5, 5, 5, 5)
            tv.gravity = Gravity.CENTER //设置文本居中
            tv.textSize = 14F //设置文字大小
            tv.setTextColor(Color.parseColor("#666666"))
            // Tapping a word passes its text to the search view through setEdit.
            tv.setOnClickListener{
                search.setEdit(tv.text.toString())
            }
            flowLayout.addView(tv)
        }
    }

    /**
     * Written by the text watcher and read by the click listener. It starts true, so the button
     * closes the screen until something is typed.
     */
    var notext: Boolean = true

    override fun setOkOrCannel(textView: TextView, editText: EditText , listView: ListView , search: ISearch) {
        val context=search.getMyContext()
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                val content = editText.text
                // An empty box turns the button into 取消 (cancel) and hides the result list; any
                // text turns it into 搜索 (search).
                if (content.length == 0){
                    notext=true
                    textView.text="取消"
                    listView.visibility=View.GONE
                }
                else {
                    textView.text="搜索"
                    notext=false
                }
            }
        })

        textView.setOnClickListener {
            // With no text the button just closes the screen. Otherwise it shows the progress
            // dialog and sends the search request.
            if (notext) search.finishactivity()
            else{
                (search as BaseActivity).dialogshow()
                var map=HashMap<String,String>()
                var json: String =""
                map.put("imei",myapplication!!.imei!!)
                map.put("keyword",editText.text.toString())
                search.addSubscription(ApiClient.retrofit().getVulaeByRetrofit(search.RetrofitUrl(map,myapplication!!.freeBookUrl)), object : ApiCallback() {
                    override fun onSuccess(model: ResponseBody) {
                        json=search.DesdecryptDES(model.string())
                    }

                    override fun onFailure(msg: String) {
                        // The toast asks the user to check the network when no connection is
                        // detected, otherwise it reports a server error; either way the dialog is
                        // dismissed.
                        if (!NetworkDetector().detector(context)) context.toast(context,"请检查网络...")
                        else context.toast(context,"与服务器通讯异常")
                        search.dialogdismiss()
                    }

                    override fun onFinish() {
                        // A "0" code with an empty list shows a nothing-found toast and dismisses
                        // the dialog, and a non-empty list goes to adapterflash. Any other code
                        // shows a data-failure toast and dismisses the dialog.
                        if (JsonUtils().getCode(json)=="0"){
                            val list=JsonUtils().getFreeBookList(json)
                            if (list.size == 0){
                                search.getMyContext().toast(search,"没有搜索到该信息")
                                search.dialogdismiss()
                            }
                            else search.adapterflash(list, listView)
                        }else {
                            context.toast(context,"获取数据失败")
                            search.dialogdismiss()
                        }
                    }
                })
            }
        }
    }
}
