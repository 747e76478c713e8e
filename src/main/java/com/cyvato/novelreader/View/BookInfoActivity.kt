/*
 * Shows the detail page for one book passed in through the intent, with a list header that holds
 * the cover, keyword tags, a free-read button and an add-to-shelf button. The activity implements
 * IBookInfo so BookInfoPresenter can call back into it. onCreate creates the presenter, builds the
 * header, attaches BooksAdapter over the shared list, then calls presenter.listinit(). listReflush
 * later fills that list with related books and hides the dialog, while button clicks go to the
 * presenter, whose results arrive in freeReader and addShelf.
 */
package com.cyvato.novelreader.View

import android.content.Context
import android.content.Intent
import android.databinding.DataBindingUtil
import android.os.Build
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.app.ActivityOptionsCompat
import android.support.v4.content.ContextCompat
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import com.cyvato.novelreader.Adapter.BooksAdapter
import com.cyvato.novelreader.Base.BaseActivity
import com.cyvato.novelreader.MyApplication
import com.cyvato.novelreader.Presenter.BookInfoPresenter
import com.cyvato.novelreader.R
import com.cyvato.novelreader.Utils.FreeBookBean
import com.cyvato.novelreader.Utils.Reader.ReadActivity
import com.cyvato.novelreader.Utils.setNetRequest
import com.cyvato.novelreader.Utils.setTTF
import com.cyvato.novelreader.Utils.toast
import com.cyvato.novelreader.View.ViewInterface.IBookInfo
import com.cyvato.novelreader.databinding.ActivityBookinfoHeaderBinding
import com.umeng.analytics.MobclickAgent

class BookInfoActivity : BaseActivity() ,IBookInfo{

    var bookinfo : FreeBookBean? = null
    var imgbook : ImageView? = null
    var adapter : BooksAdapter? = null
    val myapplicaiton = MyApplication.instance

    /**
     * Owned here and handed to BooksAdapter; listReflush changes it in place and notifies the
     * adapter, so replacing the instance would leave the adapter showing the old list.
     */
    var list: ArrayList<FreeBookBean> = ArrayList<FreeBookBean>()//列表数据
    var addshelf: RelativeLayout? = null//添加书架button
    var addshelftext: TextView? = null//添加书架文字

    companion object {
        /**
         * Both branches store the book under the "BookInfo" extra that onCreate reads back. The
         * shared-element branch needs API 21+ and casts context to BaseActivity, so it must be
         * called from such an activity.
         */
        fun startaction(context: Context, bookinfo: FreeBookBean, imageView: ImageView, isTransition: Boolean) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && isTransition) {
                imageView.setTransitionName("transitionImg")//添加动画
                val intent: Intent = Intent(context, BookInfoActivity::class.java)
                intent.putExtra("BookInfo", bookinfo)
                val compat = ActivityOptionsCompat.makeSceneTransitionAnimation(context as BaseActivity
                        ,imageView, "transitionImg")
                ActivityCompat.startActivity(context,intent,compat.toBundle())
            } else {
                val intent: Intent = Intent(context, BookInfoActivity::class.java)
                intent.putExtra("BookInfo", bookinfo)
                context.startActivity(intent)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_book_info)
        val presenter = BookInfoPresenter(this)
        // The cast throws if the extra is missing, and picUrl is forced non-null for the cover
        // request.
        bookinfo = intent.getSerializableExtra("BookInfo") as FreeBookBean
        imgbook = findViewById(R.id.bookinfo_header_imageView) as ImageView?
        imgbook?.let { it.setNetRequest(this, bookinfo?.picUrl!!) }
        val listview = findViewById(R.id.bookinfo_listview) as ListView
        // The header is added before the adapter is set, because ListView on older Android
        // versions rejects headers added after setAdapter.
        listViewAddHeader(listview, presenter, bookinfo!!)

        adapter = BooksAdapter(this, list)
        listview.isVerticalScrollBarEnabled = false
        listview.adapter = adapter

        val back = findViewById(R.id.bookinfo_back_text) as TextView
        back.setTTF(R.string.icon_back)

        val shares = findViewById(R.id.bookinfo_share_text) as TextView
        shares.setTTF(R.string.icon_share)

        val backto = findViewById(R.id.bookinfo_back) as RelativeLayout
        backto.setOnClickListener {
            // On API 21+ finishAfterTransition plays the shared-element animation back to the
            // calling screen before closing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                finishAfterTransition()
            } else {
                finish()
            }
        }
        presenter.listinit()
        listview.isEnabled= false   //默认不可点击listview
    }

    override fun listReflush(arrayList: ArrayList<FreeBookBean>) {
        if (arrayList.size > 0) {
            // Walking from the end keeps removeAt(i) from shifting indexes still to be checked.
            // For example, with size 3, removing index 2 leaves indexes 1 and 0 unchanged. Every
            // entry with the current bookId is dropped, not only the first.
            for (i in arrayList.size-1 downTo 0){//去除返回list中当前页对应的bookid
                if (bookinfo?.bookId == arrayList.get(i).bookId)
                    arrayList.removeAt(i)
            }
            list.clear()
            list.addAll(arrayList)
            adapter?.notifyDataSetChanged()
        } else {
            this.toast(this,"获取数据失败")
        }
        missDialog()
    }

    private fun listViewAddHeader(listview: ListView?, presenter: BookInfoPresenter, bookinfo: FreeBookBean) {
        val databinding: ActivityBookinfoHeaderBinding = DataBindingUtil.inflate(layoutInflater
                ,R.layout.activity_bookinfo_header,null,false)// 获取databinding 实例
        databinding.bookinfo = bookinfo

        val biaoqianlayout = databinding.root.findViewById(R.id.bookinfo_biaoqian_layout) as LinearLayout
        val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
        // Margins are in pixels, and this one params object is shared by every tag view.
        params.setMargins(0, 0, 6, 0)
        params.gravity = Gravity.CENTER
        val bgColorList = ArrayList<Int>()
        bgColorList.add(R.drawable.textview_bg_green)
        bgColorList.add(R.drawable.textview_bg_red)
        bgColorList.add(R.drawable.textview_bg_bule)
        bgColorList.add(R.drawable.textview_bg_purple)

        listview?.addHeaderView(databinding.root)

        val freereaderbtn = databinding.root.findViewById(R.id.freereader) as RelativeLayout
        freereaderbtn.setOnClickListener {
            presenter.freeReaderModel()
        }

        //加载关键字标签
        val temp = bookinfo.keywords!!.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        // Keywords are split on single spaces and only trailing empty pieces are dropped, so "a b
        // " yields two tags, "a" and "b".
        for (i in temp.indices) {
            val textview = TextView(this)
            textview.text = temp[i]
            textview.layoutParams = params
            textview.setTextColor(ContextCompat.getColor(this,R.color.colorPrimary))
            // Backgrounds cycle through the four drawables by index modulo 4, so the fifth tag (i
            // = 4) is green again.
            textview.setBackgroundResource(bgColorList.get(i % bgColorList.size))
            biaoqianlayout.addView(textview)
        }
        val list = myapplicaiton?.myBookShelf
        addshelf = databinding.root.findViewById(R.id.addshelf) as RelativeLayout
        addshelftext = databinding.root.findViewById(R.id.addshelf_txt) as TextView
        // A name match against any shelf entry marks the button as added and returns early, so no
        // click listener is attached. Without a match, clicks go to presenter.addShelfModel.
        for (i in 0..list!!.size - 1) {
            if (bookinfo.obookname!!.equals(list[i].obookname)) {
                addshelf?.isClickable = false
                addshelf?.setBackgroundResource(R.color.backgroudec)
                addshelftext?.text = "已添加"
                return
            }
        }
        addshelf?.setOnClickListener{presenter.addShelfModel()}
    }

    /**
     * The presenter reads the current book through this; it throws if called before onCreate has
     * set bookinfo.
     */
    override fun getBookBean(): FreeBookBean = bookinfo!!

    override fun freeReader(content: String) {
        ReadActivity.openBookByString(content,this,true)
    }

    /**
     * Called by the presenter after a successful add; it sets the same "added" look that
     * listViewAddHeader uses for books already on the shelf.
     */
    override fun addShelf() {
        this.toast(this,"添加成功")
        addshelf?.isClickable = false
        addshelf?.setBackgroundResource(R.color.backgroudec)
        addshelftext?.text = "已添加"
    }

    override fun getMyContext(): Context = this

    override fun showDialog() {
        dialogshow()
    }

    override fun missDialog() {
        dialogdismiss()
    }

    override fun onResume() {
        super.onResume()
        // Page start and end are paired across onResume and onPause so MobclickAgent can time each
        // visit to this screen.
        MobclickAgent.onPageStart("BookInfo")
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd("BookInfo")
        MobclickAgent.onPause(this)
    }

}
