/*
 * Shows a paged list of recharge records in a ListView that grows through push-to-load-more. init
 * binds the adapter to the shared list and asks a BugRechargePresenter, given this activity as its
 * IBugRecharge view, for the first page. The interface callbacks getRequest and reflshListView
 * supply the request parameters and take the JSON response. reflshListView stores the paging state
 * in pagebean and appends the records, and onLoadMore reads pagebean to decide whether to advance
 * page_index and request again. Page visits are reported to MobclickAgent in onResume and onPause.
 */
package com.cyvato.novelreader.View

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import com.cyvato.novelreader.Adapter.RechargeListAdapter
import com.cyvato.novelreader.Base.BaseActivity
import com.cyvato.novelreader.MyApplication
import com.cyvato.novelreader.Presenter.BugRechargePresenter
import com.cyvato.novelreader.R
import com.cyvato.novelreader.Utils.Bean
import com.cyvato.novelreader.Utils.JsonUtils
import com.cyvato.novelreader.Utils.setTTF
import com.cyvato.novelreader.Utils.toast
import com.cyvato.novelreader.View.ViewInterface.IBugRecharge
import com.github.nuptboyzhb.lib.SuperSwipeRefreshLayout
import com.umeng.analytics.MobclickAgent

class RechargeListActivity : BaseActivity(), IBugRecharge {
    //*******************************************************************************************
    // variable
    //*******************************************************************************************
    var adapter: RechargeListAdapter? = null
    /**
     * Paging state parsed from the latest response; it stays null until a response arrives, and
     * onLoadMore treats null as nothing more to load.
     */
    var pagebean: Bean.pagebean? = null
    var superlayout: SuperSwipeRefreshLayout? = null
    /**
     * Read once when the activity is constructed; getRequest force-unwraps its imei, so a null
     * instance or imei throws there.
     */
    val myapplication: MyApplication? = MyApplication.instance
    companion object {
        fun startAction(context: Context) {
            var intent = Intent(context, RechargeListActivity::class.java)
            context.startActivity(intent)
        }
    }

    //*******************************************************************************************
    // init
    //*******************************************************************************************
    var page_index: Int = 1
    /**
     * page_index above starts at 1 and is sent with every request. This list is the adapter's
     * backing store and is only appended to, so each loaded page adds rows below the earlier ones.
     */
    val list: ArrayList<Bean.rechargeBean> = arrayListOf()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recharge_list)
        init()
    }

    private fun init() {
        val listview = findViewById(R.id.rechargelist_listview) as ListView
        superlayout = findViewById(R.id.rechrgelist_superlayout) as SuperSwipeRefreshLayout?
        adapter = RechargeListAdapter(this, list)
        listview.setVerticalScrollBarEnabled(false)
        listview.adapter = adapter
        var tv_back: TextView = findViewById(R.id.rechargelist_back_text) as TextView
        tv_back.setTTF(R.string.icon_back)
        val back = findViewById(R.id.rechargelist_back) as RelativeLayout
        back.setOnClickListener { finish() }
        // The first request goes out with page_index 1, before the refresh listeners are attached.
        BugRechargePresenter(this).getRechargeList()
        superlayout?.setLoadMore(true)
        // Blank Views are used as header and footer, so the pull and push gestures show no custom
        // indicator.
        superlayout?.setFooterView(View(this))
        superlayout?.setHeaderView(View(this))
        superlayout?.setOnPullRefreshListener(object : SuperSwipeRefreshLayout.OnPullRefreshListener {
            override fun onPullDistance(distance: Int) {
            }

            override fun onRefresh() {
                // Pulling down only stops the refresh spinner; no data is reloaded.
                superlayout?.setRefreshing(false)
            }

            override fun onPullEnable(enable: Boolean) {
            }

        })
        superlayout?.setOnPushLoadMoreListener(object : SuperSwipeRefreshLayout.OnPushLoadMoreListener {
            override fun onPushEnable(enable: Boolean) {
            }

            override fun onLoadMore() {
                // Example: pagebean has hashNextPage true and nextPageNumber 2, so page_index
                // becomes 2 and the next request sends "2". If hashNextPage is false, loading is
                // switched off and a toast is shown.
                if (pagebean == null) superlayout?.setLoadMore(false)
                else if (pagebean?.hashNextPage!!) {
                    page_index = pagebean?.nextPageNumber!!
                    // A new presenter is built for each request, with this activity as its view.
                    BugRechargePresenter(this@RechargeListActivity).getRechargeList()
                } else {
                    superlayout?.setLoadMore(false)
                    this@RechargeListActivity.toast(this@RechargeListActivity, "已获取全部数据")
                }
            }

            override fun onPushDistance(distance: Int) {
            }
        })
    }

    //*******************************************************************************************
    // IBugRecharge interface
    //*******************************************************************************************
    override fun getMyContext(): Context {
        return this
    }

    /**
     * With page_index 3 this returns imei, page_index "3" and page_size "10", so each page holds
     * at most ten records.
     */
    override fun getRequest(): HashMap<String, String> {
        val map = HashMap<String, String>()
        map.put("imei", myapplication?.imei!!)
        map.put("page_index", page_index.toString())
        map.put("page_size", "10")
        return map
    }

    override fun reflshListView(json: String) {
        // The same JSON is parsed twice, once for the paging state and once for the records.
        pagebean = JsonUtils().getBayRechargePageBean(json)
        val rechargelist = JsonUtils().getRechargeRecord(json)
        list.addAll(rechargelist)
        adapter?.notifyDataSetChanged()
        // Load-more state is set to false after each response, the same call onLoadMore makes when
        // nothing is left.
        superlayout?.setLoadMore(false)
    }
    //*******************************************************************************************
    // onResume
    //*******************************************************************************************

    override fun onResume() {
        super.onResume()
        // Page start and resume calls here are paired with the end and pause calls in onPause
        // under the same page name.
        MobclickAgent.onPageStart("RechargeList")
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd("RechargeList")
        MobclickAgent.onPause(this)
    }
}
