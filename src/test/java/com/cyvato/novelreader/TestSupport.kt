package com.cyvato.novelreader

import android.app.Activity
import android.content.Intent
import android.provider.Settings
import android.view.View
import android.widget.EditText
import com.cyvato.novelreader.View.LogedActivity
import com.cyvato.novelreader.View.MainActivity
import apiserver.ApiServer
import com.cyvato.novelreader.Retrofit.ApiClient
import com.cyvato.novelreader.Utils.DES
import com.cyvato.novelreader.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/** The stand-in server, started once per test JVM; the app is pointed at it by the setting. */
object TestServer {
    var server: ApiServer = ApiServer.start(0)
    val port = server.port()

    init {
        System.setProperty("api.server.url", "http://127.0.0.1:$port/")
    }

    /** Runs [block] with nothing listening on the app's server address. */
    fun down(block: () -> Unit) {
        server.stop()
        try {
            block()
        } finally {
            server = ApiServer.start(port)
        }
    }
}

/** Runs the main looper until [cond] holds; the app's requests answer on background threads. */
fun waitFor(timeoutMs: Long = 15000, cond: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        ShadowLooper.idleMainLooper()
        if (cond()) return
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(20)
    }
}

fun toastText(): String? = ShadowToast.getTextOfLatestToast()

/**
 * A fresh application per test, as a device has per process: the device's ANDROID_ID, which the
 * app read when it started, and ApiClient, which keeps the application it first saw.
 */
fun freshApp(): MyApplication {
    TestServer.port
    val app = RuntimeEnvironment.getApplication() as MyApplication
    Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718")
    app.imei = Settings.Secure.getString(app.contentResolver, Settings.Secure.ANDROID_ID)
    ApiClient::class.java.getDeclaredField("myapplicaiton").apply { isAccessible = true }.set(null, app)
    return app
}

/** The activity that [from] started last, created and resumed. */
fun <T : Activity> next(from: Activity, type: Class<T>): T {
    val intent: Intent = shadowOf(from).nextStartedActivity
    check(intent.component!!.className == type.name) { "started ${intent.component}" }
    return Robolectric.buildActivity(type, intent).setup().get()
}

/** Launches the app the way Android does: the launcher activity of the package. */
fun launchApp(): Activity {
    val app = freshApp()
    val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
    return Robolectric.buildActivity(cls, intent).setup().get()
}

/** Logs in on LogedActivity as the user does, with a new account made on the server first. */
fun login(phone: String, password: String = "pw$phone"): MyApplication {
    val app = freshApp()
    TestServer.server.addAccount(phone, password)
    val loged = Robolectric.buildActivity(LogedActivity::class.java).setup().get()
    loged.findViewById<EditText>(R.id.loged_moble).setText(phone)
    loged.findViewById<EditText>(R.id.loged_password).setText(password)
    loged.findViewById<View>(R.id.loged_button).performClick()
    waitFor { loged.isFinishing }
    check(app.isloged) { "not logged in: ${toastText()}" }
    return app
}

/** Launches the app and returns the MainActivity it opens. */
fun openMain(): MainActivity {
    val launch = launchApp()
    waitFor { shadowOf(launch).peekNextStartedActivity() != null }
    return next(launch, MainActivity::class.java)
}

/** WeChat's reply to a share, handed to the app's entry activity; 0 is a share made. */
fun shareReply(errCode: Int) {
    val entry = Robolectric.buildActivity(WXEntryActivity::class.java).setup().get()
    entry.onResp(SendMessageToWX.Resp().apply { this.errCode = errCode })
    waitFor { entry.isFinishing }
}

/** The server's next reply to [path] is the failure [code], as the server reports one. */
fun failNext(path: String, code: String) =
    TestServer.server.answerNext(path, DES.encryptDES("""{"code":"$code","data":""}""", DES.mypassword()))
