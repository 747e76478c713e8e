/*
 * Application subclass that holds the app's shared state: settings stored through AppPreferences
 * delegates, in-memory caches and session flags, and relative endpoint paths used with baseUrl.
 * onCreate publishes the instance in the companion object, reads the device's ANDROID_ID, loads an
 * icon font from assets, turns off Umeng activity duration tracking, creates the reader Config and
 * PageFactory, seeds myBookShelf from the stored shelf and initializes LitePal. Other code reaches
 * this state through instance.
 */
package com.cyvato.novelreader

import android.graphics.Typeface
import android.provider.Settings
import android.support.multidex.MultiDexApplication

import com.cyvato.novelreader.Expand.AppPreferences
import com.cyvato.novelreader.Utils.Bean
import com.cyvato.novelreader.Utils.FreeBookBean
import com.cyvato.novelreader.Utils.Reader.Config
import com.cyvato.novelreader.Utils.Reader.util.PageFactory
import com.cyvato.novelreader.Utils.WXresult
import com.umeng.analytics.MobclickAgent

import okhttp3.Cookie

import org.litepal.LitePalApplication

class MyApplication : MultiDexApplication() {

    /**
     * instance is assigned only in onCreate, so it is null before that runs and callers must
     * handle null.
     */
    companion object {
        var instance: MyApplication? = null
    }

    /**
     * Each property in this group passes its get and set to AppPreferences with a key and a
     * default value; the account and password defaults are the literal text "null", not a Kotlin
     * null.
     */
    var myShelf by AppPreferences(this, "shelf", arrayListOf<FreeBookBean>())
    var myAccount by AppPreferences(this, "username", "null")
    var isloged by AppPreferences(this, "isloged", false)
    var myPassWord by AppPreferences(this, "userpassword", "null")
    var getBannervalue by AppPreferences(this, "banner", "")
    var getClassvalue by AppPreferences(this, "classvalue", "")
    var getFreeBookvalue by AppPreferences(this, "freebookvalue", "")
    var getRankvalue by AppPreferences(this, "rankvalue", "")
    var getManvalue by AppPreferences(this, "manvalue", "")
    var getWoManvalue by AppPreferences(this, "womanvalue", "")
    var getHotKey by AppPreferences(this, "hotkey", "")

    /**
     * These fields exist only in memory and start out null or at fixed defaults, so they are lost
     * when the process ends and the nullable ones need null checks.
     */
    var myBugList: ArrayList<Bean.bugBean>? = null
    var myPerson: Bean.personbean? = null
    var bannerList: ArrayList<Bean.bannerbean>? = null
    var classList: ArrayList<Bean.classbean>? = null
    var chapterbybooid: ArrayList<Bean.chapterbean>? = null
    var myBookShelf: ArrayList<FreeBookBean>? = null
    var mywxbean: WXresult? = null
    var page_index = 1
    var logedstauts = false
    var logcookie: HashMap<String, List<Cookie>>? = null
    var tab_menu:String?= null
    var withcookie = false
    var isloginOKandLogup = false
    var rechargemoeny:Int? =null
    var currReaderChapter: Int = 0
    var cookies: HashMap<String, List<Cookie>>? = null
    var readbookname: String? = null
    var readbookchapter: String?= null
    var imei: String? = null

    /**
     * Relative endpoint paths, each ending in ver=5 followed by par= so that a parameter value can
     * be appended; baseUrl supplies the host.
     */
    val BannerUrl = "/v2/qm/banner?ver=5&par="
    val ClassUrl = "/v2/qm/sort?ver=5&par="
    val freeBookUrl = "v2/qm/obook/book_list?ver=5&par="
    val tabBookUrl = "v2/qm/obook/book_market?ver=5&par="
    val hotKey = "v2/qm/keyword?ver=5&par="
    val contentUrl = "v2/qm/obook/chapter_content?ver=5&par="
    val chapterUrl = "v2/qm/obook/book_chapter_list?ver=5&par="
    val baseUrl = "https://pub.bookapp.example/"
    val bookinfoUrl = "v2/qm/obook/book_info?ver=5&par="
    val moblemsgUrl = "v2/qm/login/getmvcode?ver=5&par="
    val loginUrl = "v2/qm/login/register?ver=5&par="
    val logupUrl = "v2/qm/login/dologin?ver=5&par="
    val getUrlInfo = "v2/qm/user/info?ver=5&par="
    val rechargeUrl = "v2/qm/user/recharge?ver=5&par="
    val bugChapterUrl = "v2/qm/user/confirm_buy?ver=5&par="
    val feedbackUrl = "v2/qm/user/feedback?ver=5&par="
    val forgetpasswordUrl = "v2/qm/login/forget_pwd?ver=5&par="
    val bookshelfUrl = "v2/qm/user/book_shelf?ver=5&par="
    val addBookInshelfUrl = "v2/qm/user/shelf_add?ver=5&par="
    val deletBookInshelfUrl = "v2/qm/user/shelf_remove?ver=5&par="
    val logedByWxUrl = "v2/qm/login/wxlogin?ver=5&par="
    val syncBookShelfUrl = "v2/qm/user/shelf_sync?ver=5&par="
    val wxPayUrl = "v2/qm/appwxpay/prepay?ver=5&par="
    val chaxunUrl = "v2/qm/appwxpay/orderquery?ver=5&par="
    val buglistUrl = "v2/qm/user/purchase_history?ver=5&par="
    val rechargelistUrl = "v2/qm/user/recharge_history?ver=5&par="
    val shareqiandaoUrl = "v2/qm/user/action?ver=5&par="
    var typeface: Typeface? = null
    var loadmorepage: Bean.pagebean? = null
    var appRankPage :Bean.pagebean? = null
    var appFreePage :Bean.pagebean? = null
    var appWomanPage :Bean.pagebean? = null
    var appManPage :Bean.pagebean? = null

    override fun onCreate() {
        super.onCreate()
        instance = this
        // The value stored as imei is the Settings.Secure ANDROID_ID, a per-device identifier
        // rather than a hardware IMEI.
        imei =
            Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)
        // createFromAsset throws if iconfont.ttf is missing from assets, which would stop startup
        // here.
        typeface = Typeface.createFromAsset(assets, "iconfont.ttf")
        MobclickAgent.openActivityDurationTrack(false)
        // Reader configuration and the page factory are each created once per process, with this
        // application as their context.
        Config.createConfig(this)
        PageFactory.createPageFactory(this)
        // Seeds the in-memory shelf from the stored shelf value when the app starts.
        myBookShelf = myShelf
        // LitePal is initialized last, so no earlier step in onCreate may touch its database.
        LitePalApplication.initialize(this)
    }
}
