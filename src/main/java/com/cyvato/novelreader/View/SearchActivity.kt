/*
 * Runs the search screen: a Searchpresenter fills the flow layout and wires the edit box, cancel
 * text and result list. Results come back through adapterflash, which replaces the list's
 * contents, and the presenter can fill the search box through setEdit or close the screen through
 * finishactivity. Tapping a result opens BookInfoActivity with that book and its row image.
 */
package com.cyvato.novelreader.View

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView

import com.cyvato.novelreader.Adapter.BooksAdapter
import com.cyvato.novelreader.Base.BaseActivity
import com.cyvato.novelreader.Presenter.Searchpresenter
import com.cyvato.novelreader.R
import com.cyvato.novelreader.Utils.FlowLayout
import com.cyvato.novelreader.Utils.FreeBookBean
import com.cyvato.novelreader.Utils.toast
import com.cyvato.novelreader.View.ViewInterface.ISearch
import com.umeng.analytics.MobclickAgent

class SearchActivity : BaseActivity(),ISearch {
    //*******************************************************************************************
    // variable
    //*******************************************************************************************
    var editview: EditText? = null
    var adapter: BooksAdapter? = null
    /**
     * Backing list shared with the adapter; adapterflash swaps its contents in place so the
     * adapter keeps the same reference.
     */
    var list: ArrayList<FreeBookBean> = ArrayList()

    companion object {
        fun startaction(context: Context) {
            context.startActivity(Intent(context, SearchActivity::class.java))
        }
    }

    //*******************************************************************************************
    // init method
    //*******************************************************************************************
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        val presenter = Searchpresenter(this)
        val flowlayout = findViewById(R.id.search_flowlayout) as FlowLayout
        editview = findViewById(R.id.search_edit) as EditText
        val textview = findViewById(R.id.search_cannel) as TextView
        val listview = findViewById(R.id.search_list) as ListView
        adapter = BooksAdapter(this, list)
        listview.adapter = adapter
        presenter.flowlayout(flowlayout)
        // editview was assigned just above, so the non-null assertion holds here.
        presenter.editlayout(textview, editview!!, listview)
        listview.setOnItemClickListener { adapterView, view, position, l ->
            val im = view.findViewById(R.id.list_img) as ImageView
            // position indexes list directly, which is the same list the adapter shows; the row's
            // list_img view is passed along with true.
            BookInfoActivity.startaction(this, list[position], im, true)
        }
    }

    override fun setEdit(msg: String) {
        editview?.setText(msg)
        // Puts the cursor at the end of the new text, for example at 3 for "abc".
        editview?.setSelection(msg.length)
    }


    override fun finishactivity() {
        finish()
    }

    override fun getMyContext(): Context = this

    override fun onResume() {
        super.onResume()
        MobclickAgent.onPageStart("Search")
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd("Search")
        MobclickAgent.onPause(this)
    }

    override fun adapterflash(arrayList: ArrayList<FreeBookBean>,listView: ListView) {
        // An empty result leaves the previous results shown and only raises a toast.
        if (arrayList.size > 0) {
            list.clear()
            list.addAll(arrayList)
            adapter?.notifyDataSetChanged()
            // The list is made visible only once a non-empty result has arrived.
            listView.visibility = View.VISIBLE
        } else {
            this.toast(this, "获取失败")
        }
        // Runs on both branches, so the dialog is dismissed whether or not results were found.
        dialogdismiss()
    }
}
