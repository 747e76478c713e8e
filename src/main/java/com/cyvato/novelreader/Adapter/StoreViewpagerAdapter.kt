/*
 * Serves a fixed array of banner ImageViews to a ViewPager and opens a book's detail screen when a
 * banner is tapped. A tap sends the device imei and the book id from MyApplication's bannerList at
 * the same index to bookinfoUrl through the hosting BaseActivity. The body is passed through
 * DesdecryptDES and stored in json, which onFinish then reads. The context must be a BaseActivity,
 * and bannerList must line up index by index with the image array.
 */
package com.cyvato.novelreader.Adapter

import android.content.Context
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.cyvato.novelreader.Base.BaseActivity
import com.cyvato.novelreader.MyApplication
import com.cyvato.novelreader.NetworkDetector
import com.cyvato.novelreader.Retrofit.ApiCallback
import com.cyvato.novelreader.Retrofit.ApiClient
import com.cyvato.novelreader.Utils.JsonUtils
import com.cyvato.novelreader.Utils.toast
import com.cyvato.novelreader.View.BookInfoActivity
import okhttp3.ResponseBody
import java.util.HashMap

class StoreViewpagerAdapter(val context: Context, val list: Array<ImageView?>):PagerAdapter(){

    val myapplication: MyApplication? = MyApplication.instance

    var json:String? =null

    /**
     * instantiateItem returns the ImageView itself as the page key, so a page matches its view by
     * plain equality.
     */
    override fun isViewFromObject(view: View?, obj: Any?)= view == obj

    override fun getCount(): Int = list.size

    override fun destroyItem(container: ViewGroup?, position: Int, obj: Any?) {
        (container as ViewPager).removeView(list[position])
    }

    override fun instantiateItem(container: ViewGroup?, position: Int): ImageView? {
        var mContentView = list[position]
        val parent = mContentView?.parent
        // A View can have only one parent, so a banner still attached elsewhere is detached before
        // it is added again below.
        if (parent != null) {
            ((parent) as ViewGroup).removeView(mContentView)
        }
        // Clicking a banner loads the book's details and opens them
        mContentView?.setOnClickListener {
            val bookinfomap = HashMap<String, String>()
            bookinfomap.put("imei", myapplication!!.imei!!)
            bookinfomap.put("book_id", myapplication.bannerList!![position].bookid.toString())
            (context as BaseActivity).addSubscription(ApiClient.retrofit().getVulaeByRetrofit(context.RetrofitUrl(bookinfomap, myapplication.bookinfoUrl)),
                    object : ApiCallback() {
                        override fun onSuccess(model: ResponseBody) {
                            json = context.DesdecryptDES(model.string())
                        }

                        override fun onFailure(msg: String) {
                            if(!NetworkDetector().detector(context))
                                context.toast(context, "请检查网络...")
                            else
                                context.toast(context, "获取图书失败")
                        }

                        override fun onFinish() {
                            // Depends on onSuccess having set json first. A code of "0" opens
                            // BookInfoActivity with the parsed book info, a new blank ImageView
                            // and false; any other code shows the book-load failure toast.
                            if(JsonUtils().getCode(json!!)==0.toString()){
                                BookInfoActivity.startaction(context, JsonUtils().getBookInfo(json!!), ImageView(context),false)
                            }else{
                                context.toast(context, "获取图书失败")
                            }
                        }
                    })
        }
        (container as ViewPager).addView(list[position],0)
        return list[position]
    }


}
