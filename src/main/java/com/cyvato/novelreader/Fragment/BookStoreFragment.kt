/*
 * Shows a book-store list whose header holds five tab buttons, a title and a category
 * RecyclerView, with StorePresenter doing most of the loading. A tab click resets every click flag
 * and header background, highlights the chosen tab, writes its index to MyApplication.tab_menu and
 * asks the presenter to load. Results come back through the IStore callbacks: datareflush replaces
 * the list and loadMore appends to it, and both notify the shared adapter. clickClassName requests
 * one category's books itself. The BaseActivity loading dialog is shown before each load and
 * hidden 300 ms after data arrives or the request fails.
 */
package com.cyvato.novelreader.Fragment

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import com.cyvato.novelreader.Adapter.BooksAdapter
import com.cyvato.novelreader.Base.BaseActivity
import com.cyvato.novelreader.Fragment.FragmentInterface.IStore
import com.cyvato.novelreader.MyApplication
import com.cyvato.novelreader.NetworkDetector
import com.cyvato.novelreader.Presenter.FragmentPresenter.StorePresenter
import com.cyvato.novelreader.R
import com.cyvato.novelreader.Retrofit.ApiCallback
import com.cyvato.novelreader.Retrofit.ApiClient
import com.cyvato.novelreader.Utils.DesdecryptDES
import com.cyvato.novelreader.Utils.FreeBookBean
import com.cyvato.novelreader.Utils.JsonUtils
import com.cyvato.novelreader.Utils.MyListView
import com.cyvato.novelreader.Utils.RetrofitUrl
import com.cyvato.novelreader.Utils.setTTF
import com.cyvato.novelreader.Utils.toast
import com.cyvato.novelreader.View.BookInfoActivity
import com.github.nuptboyzhb.lib.SuperSwipeRefreshLayout
import com.umeng.analytics.MobclickAgent

import okhttp3.ResponseBody

class BookStoreFragment : Fragment(), IStore {

    /**
     * The adapter holds this same instance, so it is only changed in place with clear and addAll
     * and never reassigned.
     */
    var list : ArrayList<FreeBookBean> = arrayListOf()

    var adapter: BooksAdapter? = null

    //布尔判断 是否被点击
    var isRank = false
    /**
     * At most one of these five flags is true: clickTab clears all five and the clicked tab's
     * handler then sets its own, so a second click on the active tab is ignored.
     */
    var isFree = false
    var isClass = false
    var isManClass = false
    var isWoManClass = false
    //菜单 标题
    var  title:TextView?=null
    /**
     * Decrypted body of the latest clickClassName response, written in onSuccess and parsed in
     * onFinish.
     */
    var json : String? = null
    /**
     * Read once when the fragment is created; holds imei, paging state and tab_menu for the whole
     * app.
     */
    val myapplication: MyApplication? = MyApplication.instance
    //overrfide
    override fun getMyContext(): Context {
           // Throws if the fragment is not attached, because of the !! on context.
           return context!!
    }

    override fun getMyActivity(): Activity {
        return activity!!
    }
    //interface 函数 点击书籍分类中 子菜单
    override fun clickClassName(sortname : String) {
        myapplication?.loadmorepage=null
        (activity as BaseActivity).dialogshow()
        //标题头部显示
        setTitle(sortname)
        // Query for a category's books; tab_id "2" is the same index the category tab stores in
        // tab_menu, and page_index goes in as text, for example 1 becomes "1".
        val classMap = HashMap<String,String>()
        classMap["imei"]=myapplication!!.imei!!
        classMap["page_index"]=myapplication!!.page_index.toString()
        classMap["sort_name"]=sortname
        classMap["tab_id"]="2"
        (activity as BaseActivity).addSubscription(
                ApiClient.retrofit().getVulaeByRetrofit(activity.RetrofitUrl(classMap, ApiClient.myapplicaiton!!.tabBookUrl)),
                object : ApiCallback(){
                    override fun onSuccess(model: ResponseBody) {
                        // The body is DES-decrypted before any parsing.
                        json = activity.DesdecryptDES(model.string())
                    }
                    override fun onFailure(msg: String) {
                        // No network and a server error get different messages; the dialog is
                        // hidden in both cases.
                        if(!NetworkDetector().detector(context!!)) context!!.toast(context!!,"请检查网络...")
                        else context!!.toast(context!!,"与服务器通讯异常")
                        finshDialogDismiss()
                    }
                    override fun onFinish() {
                        // Only code "0" counts as success, and then datareflush replaces the list
                        // and hides the dialog.
                        if(JsonUtils().getCode(json!!)=="0"){
                            val getList = JsonUtils().getTabBookList(json!!)
                            datareflush(getList)
                        }else{
                            context!!.toast(context!!, "获取数据失败")
                            finshDialogDismiss()
                        }
                    }
                }
        )//addSubscription

    }
    //取消dialog
    override fun dialogSetMiss(){
        // Lets the presenter close the loading dialog through the interface.
        this.finshDialogDismiss()
    }
    //刷新数据
    override fun datareflush(getList : ArrayList<FreeBookBean>) {
        // Replaces the contents in place, then notifies and hides the dialog.
        listChange(getList)
        adapter?.notifyDataSetChanged()
        finshDialogDismiss()
    }
    /**
     * Appends one more page after the current items; the loading dialog is not touched here.
     */
    override fun loadMore(mList : ArrayList<FreeBookBean>) {
        list.addAll(mList)
        adapter?.notifyDataSetChanged()
    }
    ///系统函数
    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // One presenter per created view, given this fragment as its IStore.
        val presenter = StorePresenter(this)
        //获取布局
        val view = inflater?.inflate(R.layout.fragment_bookstore, container, false)

        adapter = BooksAdapter(context!!, list)

        val listView = view?.findViewById<MyListView>(R.id.bookstore_listview)
        val superSwipeRefreshLayout = view?.findViewById<SuperSwipeRefreshLayout>(R.id.swipe_refresh)

        listViewAddHeader(listView, presenter)

        //取消滑动条
        listView?.isVerticalScrollBarEnabled = false
        //对ListView设置适配器
        listView?.adapter=adapter

        initPage()
        // title is non-null here only because listViewAddHeader set it.
        presenter.superSwipeRefreshLayout(superSwipeRefreshLayout!!, title!!)
        //设置item 点击监听
        listView?.setOnItemClickListener(object : AdapterView.OnItemClickListener{
            override fun onItemClick(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
                val img= view.findViewById<ImageView>(R.id.list_img)
                // The header takes position 0, so the first book is at position 1 and maps to
                // list[0].
                BookInfoActivity.startaction(context!!,list[position -1],img,true)
            }
        })
        // Five times the default scroll friction makes flings stop sooner.
        listView?.setFriction(ViewConfiguration.getScrollFriction() *5)
        //返回视图
        return  view
    }
    //bean 书城页面 bean 开始初始
    private fun initPage() {
        // Parses the four page strings stored on the application and stores the results as page
        // beans for the free, rank, man and woman tabs.
        val jsonUtils = JsonUtils()
        val freepage  = jsonUtils.getPageBean(myapplication!!.getFreeBookvalue)
        val rankpage  = jsonUtils.getPageBean(myapplication!!.getRankvalue)
        val manpage   = jsonUtils.getPageBean(myapplication!!.getManvalue)
        val womanpage = jsonUtils.getPageBean(myapplication!!.getWoManvalue)

        myapplication!!.appFreePage=freepage
        myapplication!!.appRankPage=rankpage
        myapplication!!.appManPage=manpage
        myapplication!!.appWomanPage=womanpage
    }
    //刷新数据
    private fun listChange(arrayList: ArrayList<FreeBookBean>){
        // Clearing and refilling keeps the instance the adapter holds.
        list.clear()
        list.addAll(arrayList)
    }
    //dialog 消失
    private fun finshDialogDismiss(){
        // The dialog closes 300 ms later, on the thread that creates the Handler, if the fragment is
        // still attached to its BaseActivity then.
        Handler().postDelayed({ (context as BaseActivity?)?.dialogdismiss() },300)
    }
    //改变按钮方法
    fun setHeaderMenuBackgroud(header : View){
        // All five tabs go back to colorPrimary; clickTab then highlights only the chosen one.
        val header_rank = header.findViewById<RelativeLayout>(R.id.header_rank);
        val header_free = header.findViewById<RelativeLayout>(R.id.header_free);
        val header_class = header.findViewById<RelativeLayout>(R.id.header_class);
        val header_man = header.findViewById<RelativeLayout>(R.id.header_man);
        val header_woman = header.findViewById<RelativeLayout>(R.id.header_woman);

        header_rank.setBackgroundResource(R.color.colorPrimary);
        header_free.setBackgroundResource(R.color.colorPrimary);
        header_class.setBackgroundResource(R.color.colorPrimary);
        header_man.setBackgroundResource(R.color.colorPrimary);
        header_woman.setBackgroundResource(R.color.colorPrimary);
    }
    //listview 添加头部
    fun listViewAddHeader(listView :ListView?, presenter: StorePresenter){
        // Inflated with no parent because addHeaderView attaches it below.
        val header = View.inflate(context, R.layout.fragment_store_header, null)
        val recyclerview = header.findViewById<RecyclerView>(R.id.store_recyclerview)
        title = header.findViewById(R.id.header_title)

        // Each tab label shows an icon string through setTTF.
        header.findViewById<TextView>(R.id.header_rank_text).setTTF(R.string.icon_select)
        header.findViewById<TextView>(R.id.header_free_text).setTTF(R.string.icon_book)
        header.findViewById<TextView>(R.id.header_class_text).setTTF(R.string.icon_jisuan)
        header.findViewById<TextView>(R.id.header_man_text).setTTF(R.string.icon_man)
        header.findViewById<TextView>(R.id.header_woman_text).setTTF(R.string.icon_woman)
        //点击排行榜函数
        header.findViewById<RelativeLayout>(R.id.header_rank).setOnClickListener {
            // clickTab clears all flags, so isRank has to be set after it or the guard would stay
            // open.
            if(!isRank) {
                presenter.clickRank()
                recyclerview.visibility=View.GONE
                clickTab("榜单", header, header.findViewById(R.id.header_rank))
                isRank = true
                myapplication?.tab_menu = "0"
            }
        }
        //免费小说
        header.findViewById<RelativeLayout>(R.id.header_free).setOnClickListener {
            if(!isFree){
                presenter.clickFree()
                recyclerview.visibility=View.GONE
                clickTab("免费小说", header, header.findViewById(R.id.header_free))
                isFree = true
                myapplication?.tab_menu = "1"
            }
        }
        //分类
        header.findViewById<RelativeLayout>(R.id.header_class).setOnClickListener {
            if(!isClass){
                presenter.clickClass()
                // Only the category tab shows the category list; every other tab hides it.
                recyclerview.visibility=View.VISIBLE
                clickTab("分类", header, header.findViewById(R.id.header_class))
                isClass=true
                myapplication?.tab_menu="2"
            }
        }
        //男生频道
        header.findViewById<RelativeLayout>(R.id.header_man).setOnClickListener {
            if(!isManClass){
                presenter.clickManClass()
                recyclerview.visibility=View.GONE
                clickTab("男生频道", header, header.findViewById(R.id.header_man))
                isManClass=true
                myapplication?.tab_menu="3"
            }
        }
        //女生频道
        header.findViewById<RelativeLayout>(R.id.header_woman).setOnClickListener {
            if (!isWoManClass){
                presenter.clickwomanClass()
                recyclerview.visibility=View.GONE
                clickTab("女生频道", header, header.findViewById(R.id.header_woman))
                isWoManClass=true
                myapplication?.tab_menu="4"
            }
        }


        // The presenter fills the category list, whose item clicks end in clickClassName.
        presenter.recyclerview(recyclerview)

        // The Handler is created on the thread running onCreateView.
        presenter.viewpager(header, Handler())

        listView?.addHeaderView(header)
        //默认点击 排行榜
        header.findViewById<RelativeLayout>(R.id.header_rank).performClick()
        myapplication?.tab_menu="0"
    }
    //点击顶部tab
    private fun clickTab(msg: String, header: View, Backgroudec: View){
        // Reset first so that the highlight at the end of this method is the only one.
        setHeaderMenuBackgroud(header)
        // A tab shown again starts over at its first page, so its paging starts over too.
        initPage()
        title?.setText(msg)
        (context as BaseActivity).dialogshow()
        // Every flag is cleared here; the calling handler sets its own flag right after.
        isRank = false
        isFree = false
        isClass = false
        isManClass = false
        isWoManClass = false
        // Highlights the chosen tab after the reset.
        Backgroudec.setBackgroundResource(R.color.backgroudec)
    }

    //设置title
    override
    /**
     * Called from clickClassName and from the IStore side; does nothing before the header exists.
     */
    fun setTitle(msg : String){
        title?.setText(msg)
    }
    //友盟
    override fun onResume() {
        super.onResume()
        // onPageStart on resume and onPageEnd on pause time each visit to this page.
        MobclickAgent.onPageStart("BookStore")
    }
    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd("BookStore")
    }
}
