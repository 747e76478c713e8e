/*
 * Shows a draggable grid of books that merges rows stored in the LitePal database with the
 * application's in-memory shelf list, and opens a tapped book from its local file or through
 * ShelfPresenter. The adapter holds the same booklist instance. onCreateView, onResume and the
 * "LOAD BOOK LIST" bus event each clear and refill that list in place, with database rows first
 * and shelf entries after. A click shows a wait dialog and sets a flag that blocks further clicks
 * until a timer clears it. The DragGridView delete-button flag is static, so every lifecycle exit
 * here resets it.
 */
package com.cyvato.novelreader.Fragment

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.AbsoluteLayout
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.TextView

import com.cyvato.novelreader.Base.BaseActivity
import com.cyvato.novelreader.Fragment.FragmentInterface.IShelf
import com.cyvato.novelreader.MyApplication
import com.cyvato.novelreader.Presenter.FragmentPresenter.ShelfPresenter
import com.cyvato.novelreader.R
import com.cyvato.novelreader.Utils.FreeBookBean
import com.cyvato.novelreader.Utils.Reader.Config
import com.cyvato.novelreader.Utils.Reader.ReadActivity
import com.cyvato.novelreader.Utils.Reader.adapter.ShelfAdapter
import com.cyvato.novelreader.Utils.Reader.animation.ContentScaleAnimation
import com.cyvato.novelreader.Utils.Reader.animation.Rotate3DAnimation
import com.cyvato.novelreader.Utils.Reader.db.BookList
import com.cyvato.novelreader.Utils.Reader.view.DragGridView
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.umeng.analytics.MobclickAgent

import java.io.File
import java.util.ArrayList
import java.util.Timer
import java.util.TimerTask

import org.litepal.crud.DataSupport

/**
 * Besides the lifecycle, the IShelf callbacks freeReader and dialogSetMiss close the wait dialog
 * that a click on a book without a path leaves open.
 */
class OutlineShelffragment: Fragment(), IShelf {
    /**
     * Read with !! in every rebuild loop, so a null shelf from MyApplication throws there.
     */
    var mybooklist: ArrayList<FreeBookBean>? = null
    /**
     * Volatile because the Timer thread clears it while the main thread reads it in the click
     * listener.
     */
    @Volatile var isItemClcik: Boolean = false
    /**
     * Never reassigned, because the adapter keeps this instance. Entries built from mybooklist get
     * only imgUrl, bookname and bookid here.
     */
    val booklist = ArrayList<BookList>()
    var rootView: View? = null
    val myapplication = MyApplication.instance
    var adapter: ShelfAdapter? = null
    var presenter: ShelfPresenter? = null
    var bookShelf: DragGridView? = null
    var sharpresenecs: SharedPreferences? = null
    var editor: SharedPreferences.Editor? = null          //SharedPreferences编辑器
    var config: Config? = null
    var typeface: Typeface? = null
    var wmRootView: AbsoluteLayout? = null
    val location = IntArray(2)
    var itemTextView: TextView? = null
    var scaleTimes: Float = 0.toFloat()
    val ANIMATION_DURATION = 800
    var isExit: Boolean? = false
    var mWindowManager: WindowManager? = null
    var cover: TextView? = null
    var content: ImageView? = null
    var contentAnimation: ContentScaleAnimation? = null
    var coverAnimation: Rotate3DAnimation? = null
    /**
     * Index of the last accepted click into booklist.
     */
    var itemPosition: Int? = null
    /**
     * closeBookAnimation does nothing unless this is true.
     */
    var mIsOpen: Boolean = false
    var animationCount: Int = 0

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater?.inflate(R.layout.app_bar_main, container, false)

        // Grid positions follow the fill order. With 3 database rows and 2 shelf books, positions
        // 0–2 are stored books and 3–4 are shelf entries.
        val list = DataSupport.findAll(BookList::class.java)
        mybooklist = myapplication?.myBookShelf
        booklist.clear()
        booklist.addAll(list)
        // Throws if MyApplication.instance or its shelf is null.
        for (i in 0 until mybooklist!!.size){
            var bean = BookList()
            bean.imgUrl = mybooklist!![i].picUrl
            bean.bookname = mybooklist!![i].obookname
            bean.bookid = mybooklist!![i].bookId.toString()
            booklist.add(bean)
        }
        presenter = ShelfPresenter(this)
        // These "BookInfo" preferences are handed to the presenter when a book without a path is
        // clicked.
        sharpresenecs = activity!!.getSharedPreferences("BookInfo",Context.MODE_PRIVATE)
        editor = sharpresenecs?.edit()
        config = Config.getInstance()
        activity!!.window.setBackgroundDrawable(null)
        // The window manager and the AbsoluteLayout are only touched again by closeBookAnimation,
        // through wmRootView.
        mWindowManager = context!!.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        wmRootView = AbsoluteLayout(context)
        rootView = activity!!.getWindow().getDecorView()
        typeface = config?.getTypeface()
        adapter = ShelfAdapter(context, booklist)
        // The cast throws if the layout lacks a DragGridView with this id.
        bookShelf = view?.findViewById<View>(R.id.bookShelf) as DragGridView

        bookShelf!!.adapter = adapter
        bookShelf!!.setOnItemClickListener(object : AdapterView.OnItemClickListener{
            override fun onItemClick(parent: AdapterView<*>?, itemView: View?, position: Int, rowId: Long) {
                // Ignore repeated clicks until the timer below resets the flag
                if (!isItemClcik){
                    isItemClcik = true
                    (activity as BaseActivity).dialogshow()
                    // A stale position beyond the current list skips opening, but the 2000 ms
                    // click lock below still applies.
                    if (booklist.size > position){
                        itemPosition = position
                        var book: BookList =  booklist[itemPosition!!]
                        book.id = booklist[itemPosition!!].id
                        if (book.bookpath != null) {
                            var path = book.bookpath
                            var file = File(path)
                            // A stored path whose file is gone offers to delete every row with
                            // that path and then rebuilds the list from the database and the shelf.
                            if (!file.exists()){
                                AlertDialog.Builder(context)
                                        .setTitle(context!!.resources.getString(R.string.app_name))
                                        .setMessage(path + "文件不存在，是否删除该书本？")
                                        .setPositiveButton("删除", { dialog, which ->
                                            DataSupport.deleteAll(BookList::class.java, "bookpath = ?", path)
                                            // The parameter is ignored by lodBooklists, so "" only
                                            // fills the signature.
                                            lodBooklists("")
                                        })
                                        .setCancelable(true)
                                        .show()
                                // This leaves the click handler before the timer below is
                                // scheduled, so the wait dialog and the click flag are reset here.
                                (activity as BaseActivity).dialogdismiss()
                                isItemClcik = false
                                return
                            }
                            // The book opens from its local file, so the dialog can close right
                            // away.
                            ReadActivity.openBook(book, activity)
                            (activity as BaseActivity).dialogdismiss()
                        } else {
                            // On this branch the dialog stays up. freeReader or dialogSetMiss
                            // below is what dismisses it.
                            myapplication?.readbookname = book.bookname
                            presenter?.getContent(book, sharpresenecs!!)
                        }
                    }

                    // isItemClcik is cleared 2000 ms later on the timer's own thread, which then
                    // ends. Until then, further clicks are dropped.
                    val timer = Timer()
                    // A new Timer and thread are made per accepted click. cancel() inside run lets
                    // that thread end after the single task.
                    timer.schedule(object : TimerTask() {
                        override fun run() {
                            isItemClcik = false
                            timer.cancel()
                        }
                    }, 2000)
                }


            }

        })

        return view
    }

    /**
     * Runs on the main thread because it changes the adapter's list and notifies it.
     */
    @Subscribe(tags = [Tag("LOAD BOOK LIST")], thread = EventThread.MAIN_THREAD)
    fun lodBooklists(string: String) {
        booklist.clear()

        booklist.addAll(DataSupport.findAll(BookList::class.java))

        for (i in 0 until mybooklist!!.size) {
            var bean = BookList()
            bean.imgUrl = mybooklist!![i].picUrl
            bean.bookname = mybooklist!![i].obookname
            bean.bookid = mybooklist!![i].bookId.toString()
            booklist.add(bean)
        }
        adapter?.notifyDataSetChanged()
    }

    /**
     * Registration lasts from here to onDestroy, so bus posts reach lodBooklists across stop and
     * resume.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        RxBus.get().register(this);
    }

    /**
     * Throws if called while the fragment is detached.
     */
    override fun getMyContext(): Context {
        return context!!
    }

    override fun clickBook(freeBookBean: FreeBookBean) {

    }

    override fun longClickBook(freeBookBean: FreeBookBean) {
    }

    /**
     * The wait dialog is closed before the activity is started with the received text.
     */
    override fun freeReader(content: String) {
        (activity as BaseActivity).dialogdismiss()
        ReadActivity.openBookByString(content, activity, true)
    }



    /**
     * The delay is done by finshDialogDismiss.
     */
    override fun dialogSetMiss() {
        finshDialogDismiss()
    }

    /**
     * The dialog is dismissed 300 ms later, if the fragment is still attached to its BaseActivity
     * when the delay ends.
     */
    private fun finshDialogDismiss(){
        // Handler() binds to the calling thread's Looper, so this must run on a thread that has
        // one, such as the main thread.
        Handler().postDelayed(Runnable {
            (context as BaseActivity?)?.dialogdismiss()
        },300)

    }

    override fun onResume() {
        // The delete mode is cleared before the rebuild, so the notify below redraws the items
        // without delete buttons.
        DragGridView.setIsShowDeleteButton(false)

        // Unlike lodBooklists, this picks up a replaced shelf list from the application on each
        // resume.
        mybooklist = myapplication?.myBookShelf
        booklist.clear()

        booklist.addAll(DataSupport.findAll(BookList::class.java))

        for (i in 0 until mybooklist!!.size) {
            var bean = BookList()
            bean.imgUrl = mybooklist!![i].picUrl
            bean.bookname = mybooklist!![i].obookname
            bean.bookid = mybooklist!![i].bookId.toString()
            booklist.add(bean)
        }
        adapter?.notifyDataSetChanged()

        // Runs after the rebuild, so the grid's first location is read from the refreshed layout.
        closeBookAnimation()

        super.onResume()


        // Focusable in touch mode lets the view hold focus and receive the key events for the
        // listener below.
        view?.setFocusableInTouchMode(true)
        view?.requestFocus()
        // The back key is consumed on ACTION_UP, and on ACTION_DOWN while delete buttons are
        // showing (then it only hides them); otherwise ACTION_DOWN is passed on to the activity.
        view?.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
                if (keyCode == android.view.KeyEvent.KEYCODE_BACK && (event.action === KeyEvent.ACTION_UP || DragGridView.getShowDeleteButton())) {
                    if (DragGridView.getShowDeleteButton()) {
                        DragGridView.setIsShowDeleteButton(false)
                        adapter?.notifyDataSetChanged()
                    }
                    return true
                }
                return false
            }

        })
        // Paired with onPageEnd in onPause, so each visible period is reported as one "BookShelf"
        // page.
        MobclickAgent.onPageStart("BookShelf")
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd("BookShelf")
    }

    fun closeBookAnimation() {
        if (mIsOpen && wmRootView != null) {
            // Both animations pivot on the grid's firstLocation. The !! throws if bookShelf or
            // firstLocation is null.
            contentAnimation?.setmPivotXValue(bookShelf?.firstLocation!![0])
            contentAnimation?.setmPivotYValue(bookShelf?.firstLocation!![1])
            coverAnimation?.setmPivotXValue(bookShelf?.firstLocation!![0])
            coverAnimation?.setmPivotYValue(bookShelf?.firstLocation!![1])

            // The params copy itemTextView's layout params and move x and y to the same point, so
            // cover and content start where the pivot is.
            val params = AbsoluteLayout.LayoutParams(itemTextView?.layoutParams)
            params.x = bookShelf?.firstLocation!![0]
            params.y = bookShelf?.firstLocation!![1]
            wmRootView?.updateViewLayout(cover, params)
            wmRootView?.updateViewLayout(content, params)
            // reverse() is called only when mReverse is false, so an animation already marked
            // reversed is left as it is.
            if (!contentAnimation?.mReverse!!) {
                contentAnimation?.reverse()
            }
            if (!coverAnimation?.mReverse!!) {
                coverAnimation?.reverse()
            }
            // Clearing first makes the new start run from its beginning, not from a running
            // animation.
            content?.clearAnimation()
            content?.startAnimation(contentAnimation)
            cover?.clearAnimation()
            cover?.startAnimation(coverAnimation)
        }
    }

    // Hides the delete buttons (leaving the shelf page).
    fun noLongClick() {
        DragGridView.setIsShowDeleteButton(false)
        adapter?.notifyDataSetChanged()
    }

    // The shelf view takes focus while its page shows, so its back-key listener gets the key.
    fun myFragmentVisable(visable: Boolean) {
        if (visable) view?.requestFocus() else view?.clearFocus()
    }

    override fun onStop() {
        // The flag is static, so leaving it set would show delete buttons in the next grid shown.
        DragGridView.setIsShowDeleteButton(false)
        super.onStop()
    }

    override fun onDestroy() {
        DragGridView.setIsShowDeleteButton(false)
        // Matches the register in onCreate, so the bus no longer holds this fragment.
        RxBus.get().unregister(this);
        super.onDestroy()
    }
}
