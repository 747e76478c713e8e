/*
 * Shows a paged list of records fetched through BugRechargePresenter, appending each page to one
 * list that BugListAdapter renders. init wires the views and asks for the first page, and the
 * pull-up listener asks for later pages while the last parsed pagebean says more exist. getRequest
 * builds the query from page_index, and reflshListView parses each JSON response into both the
 * page metadata and the new rows.
 */
package com.cyvato.novelreader.View

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.cyvato.novelreader.Adapter.BugListAdapter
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
import kotlinx.android.synthetic.main.activity_bug_list.*

class BugListActivity : BaseActivity(), IBugRecharge {

    companion object {
        fun startAction(context: Context) {
            val intent = Intent(context, BugListActivity::class.java)
            context.startActivity(intent)
        }
    }

    var superlayout: SuperSwipeRefreshLayout? = null
    var adapter: BugListAdapter? = null
    // Page metadata from the latest response; it is null until the first reflshListView, and
    // onLoadMore switches loading off while it is still null.
    var pagebean: Bean.pagebean? = null
    val myapplicaiton: MyApplication? = MyApplication.instance
    // Rows accumulate here across pages because reflshListView only appends and never clears.
    var list: ArrayList<Bean.bugBean> = ArrayList()
    // Starts at 1 and is replaced by nextPageNumber on each load-more; getRequest reads it at call
    // time.
    var page_index: Int = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bug_list)
        init()
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onPageStart("BugList")
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        // The page name must match the one passed to onPageStart in onResume.
        MobclickAgent.onPageEnd("BugList")
        MobclickAgent.onPause(this)
    }

    private fun init() {
        buglist_back_text.setTTF(R.string.icon_back)
        superlayout = buglist_super
        adapter = BugListAdapter(this, list)
        buglist_listview.isVerticalScrollBarEnabled = false//隐藏滚动条
        buglist_listview.adapter = adapter
        buglist_back.setOnClickListener { view -> finish() }
        BugRechargePresenter(this).getBugList()
        //上拉加载
        superlayout?.setLoadMore(true)
        superlayout?.setFooterView(View(this))
        superlayout?.setHeaderView(View(this))
        superlayout?.setOnPullRefreshListener(object : SuperSwipeRefreshLayout.OnPullRefreshListener {
            override fun onPullEnable(enable: Boolean) {

            }

            override fun onPullDistance(distance: Int) {

            }

            override fun onRefresh() {
                // Pull-down reloads nothing; it only clears the refreshing state.
                superlayout?.isRefreshing = false
            }

        })

        superlayout?.setOnPushLoadMoreListener(object : SuperSwipeRefreshLayout.OnPushLoadMoreListener {
            override fun onPushEnable(enable: Boolean) {

            }

            override fun onPushDistance(distance: Int) {

            }

            override fun onLoadMore() {
                // Example: after a response whose pagebean has hashNextPage true and
                // nextPageNumber 2, page_index becomes 2 and the next request asks for page 2 with
                // size 10. Once hashNextPage is false, loading is switched off and a toast reports
                // that everything is loaded.
                if (pagebean == null) superlayout?.setLoadMore(false)
                else if (pagebean?.hashNextPage!!) {
                    page_index = pagebean?.nextPageNumber!!
                    BugRechargePresenter(this@BugListActivity).getBugList()
                } else {
                    superlayout?.setLoadMore(false)
                    this@BugListActivity.toast(this@BugListActivity, "已获取全部数据")
                }
            }
        })
    }

    override fun getMyContext(): Context {
        return this
    }

    // One page of the query holds the application's imei, the current page_index and a fixed page
    // size of 10. The !! throws if MyApplication.instance or its imei is null.
    override fun getRequest(): HashMap<String, String> {
        var map = HashMap<String, String>()
        map.put("imei", myapplicaiton?.imei!!)
        map.put("page_index", page_index.toString())
        map.put("page_size", "10")
        return map
    }

    override fun reflshListView(json: String) {
        pagebean = JsonUtils().getBayRechargePageBean(json)
        var buglist = JsonUtils().getBugRecord(json)
        list.addAll(buglist)
        adapter?.notifyDataSetChanged()
        superlayout?.setLoadMore(false)
    }
}
