/*
 * Runs the app's main screen: a side drawer, a two-page tabbed pager with the store and the shelf,
 * floating buttons for importing books, and entry points to search, login, sharing and cache
 * clearing. onCreate wires every view and listener once, and the other methods are handlers those
 * listeners call, plus lifecycle hooks. Login state lives on the shared MyApplication instance:
 * isloged decides whether the avatar, the "my" item and sharing go ahead or offer login, and
 * onResume repaints the username from it. A back press closes an open drawer first, and otherwise
 * starts a two-press exit window.
 */
package com.cyvato.novelreader.View

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.support.design.widget.NavigationView
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.ActionBarDrawerToggle
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.cyvato.novelreader.Adapter.MyFragmentAdapter
import com.cyvato.novelreader.Base.BaseActivity
import com.cyvato.novelreader.Fragment.BookStoreFragment
import com.cyvato.novelreader.Fragment.OutlineShelffragment
import com.cyvato.novelreader.MyApplication
import com.cyvato.novelreader.Presenter.MainPresenter
import com.cyvato.novelreader.R
import com.cyvato.novelreader.Utils.DataCleanManager
import com.cyvato.novelreader.Utils.setTTF
import com.cyvato.novelreader.Utils.toast
import com.cyvato.novelreader.Utils.Reader.filechooser.FileChooserActivity
import com.cyvato.novelreader.View.ViewInterface.IMain
import com.cyvato.novelreader.wxapi.Util
import com.github.clans.fab.FloatingActionButton
import com.github.clans.fab.FloatingActionMenu
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.umeng.analytics.MobclickAgent
import com.evvevan.freereader.Wifi.PopupMenuDialog
import com.evvevan.freereader.Wifi.WebService

import java.util.Timer
import java.util.TimerTask

class MainActivity : BaseActivity(), IMain {
    var presenter: MainPresenter? = null
    var drawerToggle: ActionBarDrawerToggle? = null
    var drawerlayout: DrawerLayout? = null
    /**
     * Set back to false by the Timer thread in exitBy2Click and read on the UI thread, so writes
     * must be visible across threads.
     */
    @Volatile var isExit: Boolean = false
    var iwxapi: IWXAPI? = null


    var navigationView: NavigationView? = null
    var username: TextView? = null

    /**
     * Read when the activity is constructed, and shared by the pager adapter and the show/hide
     * transactions below.
     */
    val fmanager = supportFragmentManager
    /**
     * These two instances are added to fragmentList in this order, so pager index 0 is bookstore
     * and index 1 is outlineshelf, which onPageSelected relies on.
     */
    val bookstore = BookStoreFragment()
    val outlineshelf = OutlineShelffragment()
    val fragmentList = ArrayList<Fragment>()
    /**
     * Holds the login flag and account name; each isloged!! check throws a NullPointerException if
     * this instance or its flag is null.
     */
    val myapplication: MyApplication? = MyApplication.instance

    /**
     * Only the bookstore fragment's visibility is changed, and showBookShelf hides that same
     * fragment.
     */
    override fun showBookStore() {
        fmanager.beginTransaction().show(bookstore).commit()
    }

    override fun showBookShelf() {
        fmanager.beginTransaction().hide(bookstore).commit()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        iwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID")
        iwxapi?.registerApp("YOUR_WECHAT_APP_ID")

        drawerlayout = this.findViewById(R.id.activity_main)
        drawerToggle = ActionBarDrawerToggle(this, drawerlayout, R.string.app_name, R.string.app_name)

        // The toggle must be registered as a drawer listener to follow slide events, and syncState
        // then matches its indicator to the drawer's current state.
        drawerlayout?.addDrawerListener(drawerToggle!!)
        drawerToggle?.syncState()
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)

        val tablayout = this.findViewById<TabLayout>(R.id.tabLayout)

        navigationView = this.findViewById<NavigationView>(R.id.navigation)

        val viewpager = this.findViewById<ViewPager>(R.id.viewPager)
        fragmentList.add(bookstore)
        fragmentList.add(outlineshelf)

        val adapter = MyFragmentAdapter(fmanager, fragmentList)
        viewpager.adapter = adapter
        viewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Index 1 is the shelf. Entering it marks the fragment visible, and any other page
            // calls noLongClick before marking it hidden.
            override fun onPageSelected(position: Int) {
                if (position == 1) {
                    outlineshelf.myFragmentVisable(true)
                } else {
                    outlineshelf.noLongClick()
                    outlineshelf.myFragmentVisable(false)
                }
            }
        })
        // setupWithViewPager builds one tab per adapter page, so the labels can only be set after
        // it. getTabAt(...)!! throws if the adapter yields fewer than two pages.
        tablayout.setupWithViewPager(viewpager)
        tablayout.getTabAt(0)!!.setText("书城")
        tablayout.getTabAt(1)!!.setText("书架")

        //加入presenter
        presenter = MainPresenter(this)

        // If the drawer has no header view, headimg and username stay null and every later safe
        // call on them does nothing.
        val nav_header = navigationView?.getHeaderView(0)
        val headimg = nav_header?.findViewById<TextView>(R.id.nav_header_img)
        username = nav_header?.findViewById<TextView>(R.id.username)

        if (headimg != null) {
            headimg.setTTF(R.string.icon_person)
        }
        // The avatar works as a toggle: when logged in it asks to log out, otherwise it opens the
        // login screen.
        headimg?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (myapplication?.isloged!!) {
                    logout()
                } else {
                    LogedActivity.startaction(this@MainActivity)
                }
            }
        })


        navigationView?.setNavigationItemSelectedListener(object : NavigationView.OnNavigationItemSelectedListener {
            override fun onNavigationItemSelected(item: MenuItem): Boolean {
                when (item.itemId) {
                    R.id.navItem1 -> {
                        clickMy()
                    }
                    R.id.navItem2 -> {
                        HelpFeelBackActivity.startAction(this@MainActivity)
                    }
                    R.id.navItem3 -> {
                        ClearCacheinit()
                    }
                    R.id.navItem4 -> {
                        Shengminng()
                    }
                    R.id.navItem5 -> {
                        shareWeXin()
                    }
                }

                // Returning false leaves the tapped item unhighlighted, and nothing here closes
                // the drawer after the action.
                return false
            }

        })
        findViewById<FloatingActionMenu>(R.id.floatbtn_menu).setClosedOnTouchOutside(true)

        findViewById<FloatingActionButton>(R.id.floatbtn_phone).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(this@MainActivity, FileChooserActivity::class.java)
                startActivity(intent)
            }
        })
        // Starts the WebService, then shows a dialog that cannot be dismissed by back or outside
        // taps, and closes the floating menu with animation.
        findViewById<FloatingActionButton>(R.id.floatbtn_wifi).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                WebService.start(this@MainActivity)
                PopupMenuDialog(this@MainActivity).builder().setCancelable(false).setCanceledOnTouchOutside(false).show()
                findViewById<FloatingActionMenu>(R.id.floatbtn_menu).close(true)
            }
        })

        findViewById<ImageView>(R.id.main_menu).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                drawerlayout?.openDrawer(navigationView)
            }
        })
        findViewById<View>(R.id.main_search).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                SearchActivity.startaction(this@MainActivity)
            }
        })
    }

    /**
     * A second API object, created with a null app id on first use; it is registered
     * with the app id just before each send in shareWeXin.
     */
    val msgApi by lazy { WXAPIFactory.createWXAPI(this, null) }

    /**
     * When logged in, builds a webpage card with a title, description and thumbnail and sends it
     * to the timeline scene through msgApi; otherwise offers to open the login screen.
     */
    fun shareWeXin() {
        if (myapplication?.isloged!!) {
            val webpage = WXWebpageObject()
            webpage.webpageUrl = "https://download.example/app"
            val msg = WXMediaMessage(webpage)
            msg.title = "下载快追小说 分享即得30金币"
            msg.description = "快追小说 是一款专注于手机阅读领域的小说阅读软件"

            val tunm = BitmapFactory.decodeResource(resources, R.mipmap.weixinshreimg)
            msg.thumbData = Util.bmpToByteArray(tunm, true)
            val req = SendMessageToWX.Req()
            // The current time in milliseconds gives each request its own transaction string.
            req.transaction = System.currentTimeMillis().toString()
            req.message = msg
            req.scene = SendMessageToWX.Req.WXSceneTimeline
            //注册到微信
            msgApi.registerApp("YOUR_WECHAT_APP_ID")
            //调用api接口发送数据到微信
            msgApi.sendReq(req)
        } else {
            // initDialog supplies the title, message and negative label; only the positive action,
            // opening LogedActivity, is added here.
            val dialog = initDialog("提示", "是否登录？", "否")
            dialog.setPositiveButton("是", object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface?, which: Int) {
                    LogedActivity.startaction(this@MainActivity)
                }
            })
            dialog.show()
        }
    }

    /**
     * Clears only the flag and the header label after confirmation; onResume repaints the same
     * label on later returns.
     */
    fun logout() {
        val dialog = initDialog("提示", "是否退出", "否")
        dialog.setPositiveButton("是", object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                myapplication?.isloged = false
                username?.setText("立即登录")
                dialog.dismiss()
            }
        })
        dialog.show()
    }

    /**
     * Opens PersonActivity for a logged-in user, or else asks about logging in the same way
     * shareWeXin does.
     */
    fun clickMy() {
        if (myapplication?.isloged!!) {
            PersonActivity.startaction(this)
        } else {
            val dialog = initDialog("提示", "是否登录？", "否")
            dialog.setPositiveButton("是", object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface?, which: Int) {
                    LogedActivity.startaction(this@MainActivity)
                }
            })
            dialog.show()
        }
    }

    /**
     * Shows the R.string.shengming text with a single confirm button and no other action.
     */
    fun Shengminng() {
        val string = resources.getString(R.string.shengming)
        val dialog = initDialog("免责声明", string, "确认")
        dialog.show()
    }

    /**
     * After confirmation, clearAllCache runs on the UI thread inside the click handler, and the
     * success toast is shown right after it returns.
     */
    fun ClearCacheinit() {
        val dialog = initDialog("清理缓存", "是否清理缓存", "否")
        dialog.setPositiveButton("是", object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                DataCleanManager.clearAllCache(myapplication)
                dialog.dismiss()
                this@MainActivity.toast(this@MainActivity, "清理成功")
            }
        })
        dialog.show()
    }

    /**
     * Runs again when the user comes back from LogedActivity or PersonActivity, so a login made
     * there shows the account name here. MobclickAgent.onResume pairs with the onPause call below.
     */
    override fun onResume() {
        super.onResume()
        if (myapplication?.isloged!!) {
            username?.setText(myapplication?.myAccount)
        } else {
            username?.setText("立即登录")
        }
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // 监听back键，实现2次back键退出程序
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // With the drawer open, back only closes it, so exiting needs the drawer closed first.
            // The !! throws if drawerlayout is null.
            if (!drawerlayout?.isDrawerOpen(navigationView)!!) {
                exitBy2Click()
            } else {
                drawerlayout?.closeDrawer(navigationView)
            }
        }
        return false
    }

    /**
     * Example: a press at t=0 sets isExit and schedules a reset at t=2000 ms. A second press at
     * t=1500 finds isExit true and finishes the activity, while a press at t=2500 starts over.
     * Each first press makes a new Timer, which its own task cancels after running.
     */
    private fun exitBy2Click() {
        if (!isExit) {
            isExit = true
            this.toast(this,"再按一次退出程序")
            // 两秒后重置退出状态
            val tExit = Timer()
            tExit.schedule(object : TimerTask() {
                override fun run() {
                    isExit = false
                    tExit.cancel()
                }
            }, 2000)
        } else {
            finish()
        }
    }

    companion object {
        /**
         * Starts MainActivity with a plain intent that adds no flags.
         */
        fun startaction(context: Context) {
            context.startActivity(Intent(context, MainActivity::class.java))
        }
    }


}
