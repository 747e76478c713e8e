/*
 * Builds the store screen's parts from data cached on MyApplication, and fetches more pages from
 * the network on demand. setViewPager turns the cached banner JSON into a paged header with a dot
 * indicator, a timer that advances it, and a sign-in button. setRecyclerView lays out the category
 * grid, and the get…list methods parse cached tab book lists. requestClasslist and the load-more
 * listener send query maps of imei, page_index, tab_id and sometimes sort_name through ApiClient,
 * decrypt the reply with DesdecryptDES and check its code with JsonUtils. Per-tab paging state is
 * kept on the shared MyApplication instance, so it carries over between calls and tabs.
 */
package com.cyvato.novelreader.Model.FragmentModel

import android.content.Context
import android.os.Handler
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.cyvato.novelreader.Adapter.ClassAdapter
import com.cyvato.novelreader.Adapter.StoreViewpagerAdapter
import com.cyvato.novelreader.Base.BaseActivity
import com.cyvato.novelreader.Fragment.FragmentInterface.IStore
import com.cyvato.novelreader.MyApplication
import com.cyvato.novelreader.NetworkDetector
import com.cyvato.novelreader.R
import com.cyvato.novelreader.Retrofit.ApiCallback
import com.cyvato.novelreader.Retrofit.ApiClient
import com.cyvato.novelreader.Utils.Bean
import com.cyvato.novelreader.Utils.DividerGridItemDecoration
import com.cyvato.novelreader.Utils.DesdecryptDES
import com.cyvato.novelreader.Utils.FreeBookBean
import com.cyvato.novelreader.Utils.JsonUtils
import com.cyvato.novelreader.Utils.RetrofitUrl
import com.cyvato.novelreader.Utils.setGlideLoader
import com.cyvato.novelreader.Utils.toast
import com.cyvato.novelreader.databinding.ClassItemBinding
import com.github.nuptboyzhb.lib.SuperSwipeRefreshLayout

import java.util.concurrent.TimeUnit

import okhttp3.ResponseBody

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1

/**
 * Keeps no views of its own; each setup method receives its views along with the IStore, which
 * supplies the context, the activity and the UI callbacks.
 */
class StoreModel : IStoreModel {
    /**
     * Read once from MyApplication.instance at construction; the methods dereference it with !!,
     * so it must be non-null by then.
     */
    val myapplicaiton: MyApplication?
    var classList: ArrayList<FreeBookBean>? = null
    var sortList: ArrayList<Bean.classbean>? = null

    init {
        this.myapplicaiton = MyApplication.instance
    }

    /**
     * Parses banner JSON cached in getBannervalue and stores the list on the application as
     * bannerList. One dot and one page image are built per banner, so both arrays have list.size
     * entries, and an empty list leaves the pager and the dot row empty.
     */
    override fun setViewPager(header: View, store: IStore, handler: Handler) {
        val context = store.getMyContext()

        val viewpager =
            header.findViewById(R.id.header_viewpager) as ViewPager
        val viewgroup = header.findViewById(R.id.header_viewpager_dot_layout) as LinearLayout
        val jsonUtils = JsonUtils()
        val list = jsonUtils.getBanner(myapplicaiton!!.getBannervalue)
        myapplicaiton.bannerList = list

        //创建指示器
        val imageviews = arrayOfNulls<ImageView>(list.size)
        // Dot 0 starts selected because the pager opens on page 0.
        for (i in imageviews.indices) {
            //设置指示器图片
            val imageview = ImageView(context)
            imageview.layoutParams = ViewGroup.LayoutParams(5, 5)
            imageviews[i] = imageview
            //设置初始状态
            if (i == 0) {
                imageviews[i]?.setBackgroundResource(R.mipmap.xuanzhong)
            } else {
                imageviews[i]?.setBackgroundResource(R.mipmap.weixuanzhong)
            }
            val layoutParams =
                LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                )
            // Margins of 5 pixels on each side leave 10 pixels between neighbouring dots.
            layoutParams.leftMargin = 5
            layoutParams.rightMargin = 5
            viewgroup.addView(imageview, layoutParams)
        }
        //创建页卡
        val mImageViews = arrayOfNulls<ImageView>(list.size)
        for (i in mImageViews.indices) {
            val viewpageritem = ImageView(context)
            mImageViews[i] = viewpageritem
            // Each page image is loaded through setGlideLoader from its banner's picsrc, in the
            // same order as the dots.
            viewpageritem.setGlideLoader(list[i].picsrc, context)
        }

        //设置viewpager
        val viewpageradapter = StoreViewpagerAdapter(context, mImageViews)
        viewpager.adapter = viewpageradapter

        //定时轮播，到最后一页时回到第一页；随页面销毁而停止
        (store.getMyActivity() as BaseActivity).mComPositeSubscription.add(Observable.interval(2, 4, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Action1<Long?> {
                // The first tick arrives 2 seconds after subscribing and later ticks every 4
                // seconds. Ticks are observed on the main thread because ViewPager may only be
                // changed there.
                override fun call(tick: Long?) {
                    // Wraps instead of stopping: with 3 pages the items go 0, 1, 2, and the tick
                    // at item 2 sets item 0.
                    if (viewpager.currentItem == mImageViews.size - 1) {
                        viewpager.currentItem = 0
                    } else {
                        viewpager.currentItem = viewpager.currentItem + 1
                    }

                }
            }))

        viewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            // Called for both timer and swipe moves. It marks the dot at position as selected and
            // every other dot as unselected, so only one dot is ever highlighted.
            override fun onPageSelected(position: Int) {
                // With no banners there are no dots, and the loop is skipped.
                if (imageviews.size > 0) {
                    for (i in imageviews.indices) {
                        //获取当前item索引循环改变指示器背景色
                        imageviews[position]?.setBackgroundResource(R.mipmap.xuanzhong)
                        if (position != i) {
                            imageviews[i]?.setBackgroundResource(R.mipmap.weixuanzhong)
                        }
                    }
                }
            }
        })
        val qiandao =
            header.findViewById(R.id.main_qiandao) as TextView
        // Tapping the sign-in text sends the request built in getqiandao.
        qiandao.setOnClickListener { getqiandao(store) }
    }

    /**
     * 用户签到
     * @param store
     */
    private fun getqiandao(store: IStore) {
        // Turns on withcookie, then sends imei and act_type "1" to shareqiandaoUrl through
        // RetrofitUrl.
        myapplicaiton?.withcookie = true
        val context = store.getMyContext()
        val activity = store.getMyActivity()
        val map = HashMap<String, String>()
        map["imei"] = myapplicaiton?.imei!!
        map["act_type"] = "1"
        // Captured by the callback so that onSuccess can pass the decrypted body on to onFinish.
        var json = ""
        (activity as BaseActivity).addSubscription(ApiClient.retrofit().getVulaeByRetrofit(
            context.RetrofitUrl(map, myapplicaiton.shareqiandaoUrl)
        ), object : ApiCallback() {
            override fun onSuccess(model: ResponseBody) {
                val body = model.string()
                json = context.DesdecryptDES(body)
            }

            override fun onFailure(msg: String) {
                // On failure, the toast asks the user to check the network when NetworkDetector
                // finds no connection, and otherwise reports a server communication error.
                if (!NetworkDetector().detector(context)) {
                    context.toast(context, "请检查网络...")
                } else {
                    context.toast(context, "与服务器通讯异常")
                }
            }

            override fun onFinish() {
                val jsonUtils = JsonUtils()
                // Code "0" means sign-in succeeded and "-10" asks the user to log in first. "-20"
                // means already signed in today, and any other code gives an unknown-error toast.
                val code = jsonUtils.getCode(json)
                if (code == "0") {
                    context.toast(context, "签到成功,请查询阅读币")
                } else if (code == "-10") {
                    context.toast(context, "请先登录，再签到")
                } else if (code == "-20") {
                    context.toast(context, "已签到，请明天再来")
                } else {
                    context.toast(context, "未知错误...")
                }
            }
        })
    }

    /**
     * 获取免费精选小说列表
     * @param store
     * @return
     */
    override fun getFressClasslist(store: IStore): ArrayList<FreeBookBean> {
        val jsonUtils = JsonUtils()
        // Parses the free-book JSON already cached on the application; no request is made, and
        // store is not used.
        return jsonUtils.getTabBookList(myapplicaiton?.getFreeBookvalue!!)
    }

    /**
     * 显示分类列表RecyclerView
     * @param recyclerView
     * @param store
     */
    override fun setRecyclerView(recyclerView: RecyclerView, store: IStore) {
        val context = store.getMyContext()
        val jsonUtils = JsonUtils()
        // The parsed categories are also stored on the application as classList. requestClasslist
        // later reads the first entry from there.
        val list = jsonUtils.getClass(myapplicaiton!!.getClassvalue)
        myapplicaiton.classList = list
        sortList?.clear()
        sortList?.addAll(list)
        // A four-column grid; the divider decoration below is given the same column count.
        val layoutmanager =
            GridLayoutManager(context, 4)
        //设置布局管理器
        recyclerView.layoutManager = layoutmanager
        recyclerView.addItemDecoration(DividerGridItemDecoration(context, 4))
        val adapter = ClassAdapter<Bean.classbean, ClassItemBinding>(
            context, R.layout.class_item,
            store
        )
        adapter.setOnBindViewHolder(object : ClassAdapter.BindView<ClassItemBinding> {
            override fun onBindViewHolder(b: ClassItemBinding, position: Int) {
                // Binds each cell to list[position] from this call's parsed list, the same list
                // given to initList, so positions match.
                b.classname = list[position]
            }
        })
        adapter.initList(list)
        recyclerView.adapter = adapter
    }

    /**
     * 获取排行榜小说列表
     * @param store
     * @return
     */
    override fun getRanklist(store: IStore): ArrayList<FreeBookBean> {
        val jsonUtils = JsonUtils()
        // Same as getFressClasslist, but reads the cached rank JSON instead.
        return jsonUtils.getTabBookList(myapplicaiton?.getRankvalue!!)
    }

    override fun getClasslist(store: IStore) {
        // Fetches the category book list from the network; results come back through the IStore
        // callbacks, not as a return value.
        requestClasslist(store)
    }

    /**
     * 数据请求-分类
     */
    private fun requestClasslist(store: IStore) {
        val context = store.getMyContext()
        // Proceeds only when setRecyclerView has already filled the application's classList; an
        // empty list gives a fetch-failure toast and closes the dialog.
        if (myapplicaiton?.classList?.size!! > 0) {
            // Clearing loadmorepage makes the next load-more on tab "2" start again from page "2".
            myapplicaiton.loadmorepage = null
            val classMap = HashMap<String, String>()
            // Always requests the first category in classList, at the application's page_index,
            // under tab_id "2".
            val sortname = myapplicaiton.classList!![0].sortname
            classMap["imei"] = myapplicaiton.imei!!
            classMap["page_index"] = myapplicaiton.page_index.toString()
            classMap["tab_id"] = "2"
            classMap["sort_name"] = sortname
            var json = ""
            (store.getMyContext() as BaseActivity).addSubscription(ApiClient.retrofit().getVulaeByRetrofit(
                store.getMyContext().RetrofitUrl(classMap, myapplicaiton.tabBookUrl)
            ), object : ApiCallback() {
                override fun onSuccess(model: ResponseBody) {
                    val body = model.string()
                    json = store.getMyContext().DesdecryptDES(body)
                }

                override fun onFailure(msg: String) {
                    if (!NetworkDetector().detector(context)) {
                        context.toast(context, "请检查网络...")
                    } else {
                        context.toast(context, "与服务器通讯异常")
                    }
                    // The waiting dialog is dismissed on both kinds of network failure.
                    store.dialogSetMiss()
                }

                override fun onFinish() {
                    val jsonUtils = JsonUtils()
                    // On code "0", the parsed books replace classList and go to datareflush, and
                    // the title becomes the category that was requested; any other code gives a
                    // toast and dismisses the dialog.
                    if (jsonUtils.getCode(json) == "0") {
                        classList = JsonUtils().getTabBookList(json)
                        store.datareflush(classList!!)
                        store.setTitle(sortname)
                    } else {
                        context.toast(context, "获取数据失败")
                        store.dialogSetMiss()
                    }
                }
            })
        } else {
            context.toast(context, "获取数据失败")
            store.dialogSetMiss()
        }
    }

    /**
     * 获取男生精选小说列表
     * @param store
     * @return
     */
    override fun getManClasslist(store: IStore): ArrayList<FreeBookBean> {
        val jsonUtils = JsonUtils()
        // Parses the cached male-list JSON held in getManvalue.
        return jsonUtils.getTabBookList(myapplicaiton?.getManvalue!!)
    }

    /**
     * 获取女生精选小说列表
     * @param store
     * @return
     */
    override fun getWomanClasslist(store: IStore): ArrayList<FreeBookBean> {
        val jsonUtils = JsonUtils()
        // Parses the cached female-list JSON held in getWoManvalue.
        return jsonUtils.getTabBookList(myapplicaiton?.getWoManvalue!!)
    }

    /**
     * 上拉脚布局
     * @param context
     * @return
     */
    private fun getFooterView(context: Context): View {
        // Inflated without a parent, so the refresh layout gives it its layout params when it adds
        // the view.
        return View.inflate(context, R.layout.loadmore_footer, null)
    }

    /**
     * 下拉头布局
     * @param context
     * @return
     */
    private fun getHeaderView(context: Context): View {
        return View.inflate(context, R.layout.loadmore_header, null)
    }

    /**
     * superSwipeRefreshLayout 上拉加载 下拉刷新
     * @param superSwipeRefreshLayout
     * @param store
     */
    override fun setSuperSwipeRefreshLayout(
        superSwipeRefreshLayout: SuperSwipeRefreshLayout,
        store: IStore, textView: TextView
    ) {
        // Pull-down only hides the refresh animation and reloads nothing. Push-up picks the next
        // page from tab_menu and that tab's page bean on the application.
        val context = store.getMyContext()
        //设置下拉头上拉脚布局
        superSwipeRefreshLayout.setLoadMore(true)
        superSwipeRefreshLayout.setHeaderView(getHeaderView(context))
        superSwipeRefreshLayout.setHeaderViewBackgroundColor(
            ContextCompat.getColor(
                context,
                R.color.colorPrimary
            )
        )
        superSwipeRefreshLayout.setFooterView(getFooterView(context))
        superSwipeRefreshLayout.setOnPullRefreshListener(object :
            SuperSwipeRefreshLayout.OnPullRefreshListener {
            override fun onPullEnable(enable: Boolean) {}

            override fun onPullDistance(distance: Int) {}
            override fun onRefresh() {
                superSwipeRefreshLayout.setRefreshing(false) //刷新动画消失
            }
        })
        superSwipeRefreshLayout.setOnPushLoadMoreListener(object :
            SuperSwipeRefreshLayout.OnPushLoadMoreListener {
            override fun onPushDistance(distance: Int) {}

            override fun onPushEnable(enable: Boolean) {}

            // Tabs "0", "1", "3" and "4" each read their own page bean. If hashNextPage is true,
            // it requests nextPageNumber under that tab_id; otherwise it shows a no-more-data
            // toast and stops the footer. For example, tab_menu "1" with
            // appFreePage.nextPageNumber 3 sends page_index "3" and tab_id "1".
            override fun onLoadMore() {
                val map = HashMap<String, String>()
                // The Kotlin equals on a nullable String is null-safe, so a null tab_menu matches
                // no branch and falls to the final else.
                if (myapplicaiton?.tab_menu.equals("0")) {
                    // hashNextPage!! throws if this tab has no page bean yet, so a bean must exist
                    // before the first load-more here.
                    if (myapplicaiton?.appRankPage?.hashNextPage!!) {
                        map["imei"] = myapplicaiton.imei!!
                        map["page_index"] = myapplicaiton.appRankPage?.nextPageNumber.toString()
                        map["tab_id"] = "0"
                        setNetRequest(superSwipeRefreshLayout, store, map)
                    } else {
                        context.toast(context, "没有更多数据")
                        superSwipeRefreshLayout.setLoadMore(false)
                    }
                } else if (myapplicaiton?.tab_menu.equals("1")) {
                    if (myapplicaiton?.appFreePage?.hashNextPage!!) {
                        map["imei"] = myapplicaiton.imei!!
                        map["page_index"] = myapplicaiton.appFreePage?.nextPageNumber.toString()
                        map["tab_id"] = "1"
                        setNetRequest(superSwipeRefreshLayout, store, map)
                    } else {
                        context.toast(context, "没有更多数据")
                        superSwipeRefreshLayout.setLoadMore(false)
                    }
                } else if (myapplicaiton?.tab_menu.equals("3")) {
                    if (myapplicaiton?.appManPage?.hashNextPage!!) {
                        map["imei"] = myapplicaiton.imei!!
                        map["page_index"] = myapplicaiton.appManPage?.nextPageNumber.toString()
                        map["tab_id"] = "3"
                        setNetRequest(superSwipeRefreshLayout, store, map)
                    } else {
                        context.toast(context, "没有更多数据")
                        superSwipeRefreshLayout.setLoadMore(false)
                    }
                } else if (myapplicaiton?.tab_menu.equals("4")) {
                    if (myapplicaiton?.appWomanPage?.hashNextPage!!) {
                        map["imei"] = myapplicaiton.imei!!
                        map["page_index"] = myapplicaiton.appWomanPage?.nextPageNumber.toString()
                        map["tab_id"] = "4"
                        setNetRequest(superSwipeRefreshLayout, store, map)
                    } else {
                        context.toast(context, "没有更多数据")
                        superSwipeRefreshLayout.setLoadMore(false)
                    }
                } else if (myapplicaiton?.tab_menu.equals("2")) {
                    // Tab "2" differs from the others. With no page bean, as right after
                    // requestClasslist clears it, the request asks for page "2"; later pages come
                    // from loadmorepage. Either way, the sort name is taken from textView's
                    // current text.
                    if (myapplicaiton?.loadmorepage == null) {
                        map["imei"] = myapplicaiton?.imei!!
                        map["page_index"] = "2"
                        map["tab_id"] = "2"
                        map["sort_name"] = textView.text.toString()
                        setNetRequest(superSwipeRefreshLayout, store, map)
                    } else {
                        if (myapplicaiton.loadmorepage?.hashNextPage!!) {
                            map["imei"] = myapplicaiton.imei!!
                            map["tab_id"] = "2"
                            map["page_index"] = myapplicaiton.loadmorepage?.nextPageNumber.toString()
                            map["sort_name"] = textView.text.toString()
                            setNetRequest(superSwipeRefreshLayout, store, map)
                        } else {
                            context.toast(context, "没有更多数据")
                            superSwipeRefreshLayout.setLoadMore(false)
                        }
                    }
                } else {
                    // Any other tab value only stops the loading footer.
                    superSwipeRefreshLayout.setLoadMore(false)
                }
            }
        })
    }

    /**
     * 上拉加载数据请求，成功后保存当前栏目的分页信息
     */
    private fun setNetRequest(
        superSwipeRefreshLayout: SuperSwipeRefreshLayout,
        store: IStore, map: HashMap<String, String>
    ) {
        val activity = store.getMyActivity()
        val context = store.getMyContext()
        // Carries the decrypted reply from onSuccess to onFinish; it stays null until onSuccess
        // runs.
        var json: String? = null
        Log.e("map", map.toString())
        (activity as BaseActivity).addSubscription(ApiClient.retrofit().getVulaeByRetrofit(
            context.RetrofitUrl(map,
                myapplicaiton?.tabBookUrl!!
            )
        ), object : ApiCallback() {
            override fun onSuccess(model: ResponseBody) {
                val body = model.string()
                json = context.DesdecryptDES(body)
            }

            override fun onFailure(msg: String) {
                if (!NetworkDetector().detector(context)) {
                    context.toast(context, "请检查网络...")
                } else {
                    context.toast(context, "与服务器通讯异常")
                }
                // A failed request also stops the loading footer.
                superSwipeRefreshLayout.setLoadMore(false)
            }

            override fun onFinish() {
                val jsonUtils = JsonUtils()
                val code = jsonUtils.getCode(json!!)
                Log.e("finish", json)
                if (code == "0") {
                    val tabBookList = JsonUtils().getTabBookList(json!!)
                    // The rows are shown only while the tab they were asked for still is, and the
                    // page bean is saved under the tab of the request, not the one current now. The
                    // next onLoadMore for that tab reads it.
                    if (map["tab_id"].equals(myapplicaiton.tab_menu)) store.loadMore(tabBookList)
                    // Each tab_id stores its reply's page bean in its own field, so tabs page
                    // independently. Tab "2" writes loadmorepage, which requestClasslist clears
                    // again.
                    if (map["tab_id"].equals("0")) {
                        myapplicaiton.appRankPage = JsonUtils().getPageBean(json!!)
                    } else if (map["tab_id"].equals("1")) {
                        myapplicaiton.appFreePage = JsonUtils().getPageBean(json!!)
                    } else if (map["tab_id"].equals("3")) {
                        myapplicaiton.appManPage = JsonUtils().getPageBean(json!!)
                    } else if (map["tab_id"].equals("4")) {
                        myapplicaiton.appWomanPage = JsonUtils().getPageBean(json!!)
                    } else if (map["tab_id"].equals("2")) {
                        myapplicaiton.loadmorepage = JsonUtils().getPageBean(json!!)
                    }
                    // The footer is stopped after a good reply as well as after a bad code.
                    superSwipeRefreshLayout.setLoadMore(false)
                } else {
                    context.toast(context, "获取数据失败")
                    superSwipeRefreshLayout.setLoadMore(false)
                }
            }
        })
    }
}
