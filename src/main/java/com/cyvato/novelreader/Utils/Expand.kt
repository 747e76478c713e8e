/*
 * Extension helpers for Context, ImageView and TextView, used for network requests and the UI.
 * Request parameters go from a map through RetrofitUrl, which turns them into JSON with Gson,
 * encrypts them with the DES helper and appends the encoded result to a request sub-path.
 * DesdecryptDES reverses the encryption using the same key from DES.mypassword. The image helpers
 * hand loading to Glide, and ErroToast turns server result codes into short toasts.
 */
package com.cyvato.novelreader.Utils

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.bumptech.glide.Glide
import com.cyvato.novelreader.MyApplication
import com.cyvato.novelreader.R
import com.google.gson.Gson
import java.net.URLEncoder

/*
* 把参数map转成json字符串
* */
fun Context.map2json(map: HashMap<String, String>): String {
    return Gson().toJson(map)
}

//ImageView加载网络图片
fun ImageView.setNetRequest(context: Context, urlstring: String) {
    Glide.with(context)
        .load(urlstring)
        .error(R.mipmap.kong)
        .into(this)
}

fun TextView.setTTF(content: Int) {
    val myApplication = MyApplication.instance
    // When MyApplication.instance is null, null is assigned as the typeface.
    this.typeface = myApplication?.typeface
    this.text = this.resources.getText(content)
}

/*
* 封装DES加密，网络请求（Retrofit）的参数加密
* */
fun Context.Desenctory(json: String): String {
    // The JSON is URL-encoded before encryption, and the cipher text is encoded again after spaces
    // are removed so it can sit in a URL.
    val encode = URLEncoder.encode(json, "UTF-8")
    //加密结果去掉空格后再URL编码
    val password = DES.mypassword()
    return URLEncoder.encode(DES.encryptDES(encode, password).replace(" ", ""), "UTF-8")
}

/*
* 封装Retrofit.
* map是参数，urlstring是实际请求子路径
* */
fun Context.RetrofitUrl(map: HashMap<String, String>, urlstring: String): String {
    val json = map2json(map)
    val desenctory = Desenctory(json)
    // This is plain concatenation with no separator, so urlstring must already end where the
    // encrypted parameter belongs.
    return urlstring + desenctory
}

fun Context.DesdecryptDES(json: String): String {
    val myPassword = DES.mypassword()
    return DES.decryptDES(json, myPassword)
}

//打印显示
fun Context.toast(context: Context, msg: String) {
    Toast.makeText(context, msg, Toast.LENGTH_SHORT)?.show()
}

/*
* 指参数context,不能用this
* */
fun ImageView.setGlideLoader(urlstring: String, context: Context) {
    Glide.with(context)
        .load(urlstring)
        .centerCrop()
        .into(this)
}

fun Context.ErroToast(context: Context, string: String) {
    // Only the listed codes show a message; any other string, such as "-1", shows nothing.
    when (string) {
        "0" -> {
            toast(context, "已成功")
        }
        "-2" -> {
            toast(context, "太频繁")
        }
        "-3" -> {
            toast(context, "手机号码格式不对")
        }
        "-4" -> {
            toast(context, "重试时间太短")
        }
        "-5" -> {
            toast(context, "发送失败")
        }
        "-7" -> {
            toast(context, "短信验证码错误")
        }
        "-8" -> {
            toast(context, "ip发送短信验证码超限")
        }
        "-9" -> {
            toast(context, "密码错误")
        }
        "-11" -> {
            toast(context, "未购买")
        }
        "-12" -> {
            toast(context, "余额不足")
        }
        "-14" -> {
            toast(context, "账户已存在")
        }
    }
}
