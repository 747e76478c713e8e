/*
 * Turns JSON response strings into lists, beans and plain strings for the reader's screens:
 * categories, banners, book lists, chapters, chapter text, account records, page cursors, and
 * WeChat login and payment results. The class holds no state, so each method stands alone and can
 * be called in any order. Most methods parse the top-level object, take its data value and, where
 * needed, parse nested values such as result or bookPage before walking an array. Nested values
 * are read with getString and parsed again, which org.json allows because getString turns an
 * object or array into its JSON text. A missing key or a value of the wrong type makes org.json
 * throw JSONException, and no method here catches it, so the exception reaches the caller.
 */
package com.cyvato.novelreader.Utils

import android.text.TextUtils
import com.cyvato.novelreader.Utils.Bean.bannerbean
import com.cyvato.novelreader.Utils.Bean.bugBean
import com.cyvato.novelreader.Utils.Bean.chapterbean
import com.cyvato.novelreader.Utils.Bean.classbean
import com.cyvato.novelreader.Utils.Bean.pagebean
import com.cyvato.novelreader.Utils.Bean.payBean
import com.cyvato.novelreader.Utils.Bean.personbean
import com.cyvato.novelreader.Utils.Bean.rechargeBean
import org.json.JSONArray
import org.json.JSONObject

/**
 * Has no fields, so one instance can be shared and reused for every response.
 */
class JsonUtils {
    //分类数据
    fun getClass(json: String): ArrayList<Bean.classbean> {
        val list: ArrayList<Bean.classbean> = ArrayList<Bean.classbean>()
        if (!TextUtils.isEmpty(json)||!json.equals("")) {
            // Here data is itself an array of category objects, and each object passes sortPicUrl
            // and sortName to classbean in that order.
            val jsonObject = JSONObject(json)
            val result = jsonObject.getString("data")
            val jsonarray = JSONArray(result)
            // For an array of length n, the range 0..n-1 visits each index once; when n is 0 the
            // range is 0..-1, which is empty, so an empty array gives an empty list.
            for (i in 0..jsonarray.length() - 1) {
                val sortObject = jsonarray.getJSONObject(i)
                val picUrl = sortObject.getString("sortPicUrl")
                val sortName = sortObject.getString("sortName")
                val bean = classbean(picUrl, sortName)
                list.add(bean)
            }
        }
        return list
    }

    //轮播数据
    fun getBanner(json: String): ArrayList<Bean.bannerbean> {
        val list: ArrayList<Bean.bannerbean> = ArrayList<Bean.bannerbean>()
        if (!TextUtils.isEmpty(json)||!json.equals("")) {
            val jsonObject = JSONObject(json)
            val data = jsonObject.getString("data")
            val dataobject = JSONObject(data)
            val result = dataobject.getString("result")
            // With five banners, 0 until 4 reads indices 0 to 3; with one entry or none, the range
            // is empty and the list comes back empty.
            val jsonarray = JSONArray(result)
            // 最后一项不读取
            for (i in 0 until jsonarray.length() - 1) {
                val bannerObject = jsonarray.getJSONObject(i)
                val picUrl = bannerObject.getString("picUrl")
                val bookid = bannerObject.getInt("bookId")
                val bean = bannerbean(picUrl, bookid)
                list.add(bean)
            }
        }
        return list
    }

    /**
     * Reads data.result as an array of book objects and copies eight fields into FreeBookBean;
     * bookId must be an integer and fullflag a boolean, or parsing throws.
     */
    fun getFreeBookList(json: String): ArrayList<FreeBookBean> {
        val list: ArrayList<FreeBookBean> = ArrayList<FreeBookBean>()
        if (!TextUtils.isEmpty(json)||!json.equals("")) {
            val jsonObject = JSONObject(json)
            val data = jsonObject.getString("data")
            val dataobject = JSONObject(data)
            val result = dataobject.getString("result")
            val jsonarray = JSONArray(result)
            for (i in 0..jsonarray.length() - 1) {
                val freebookObject = jsonarray.getJSONObject(i)
                val picUrl = freebookObject.getString("picUrl")
                val keywords = freebookObject.getString("keywords")
                val bookSort = freebookObject.getString("bookSort")
                val bookId = freebookObject.getInt("bookId")
                val obookname = freebookObject.getString("obookname")
                val intro = freebookObject.getString("intro")
                val author = freebookObject.getString("author")
                val fullflag = freebookObject.getBoolean("fullflag")
                val bean = FreeBookBean(picUrl, keywords, bookSort, bookId, obookname, intro, author, fullflag)
                list.add(bean)
            }
        }
        return list
    }

    //Tab分类数据
    fun getTabBookList(json: String): ArrayList<FreeBookBean> {
        // Goes one level deeper than getFreeBookList: the books sit under data.bookPage.result.
        // getPageBean reads its paging cursor from the same bookPage object, so both methods can
        // be given the same response.
        val list: ArrayList<FreeBookBean> = ArrayList<FreeBookBean>()
        if (!TextUtils.isEmpty(json)||!json.equals("")) {
            val jsonObject = JSONObject(json)
            val data = jsonObject.getString("data")
            val dataobject = JSONObject(data)
            val bookSorts = dataobject.getString("bookPage")
            val bookpageobject = JSONObject(bookSorts)
            val result = bookpageobject.getString("result")
            val resultarray = JSONArray(result)
            for (i in 0..resultarray.length() - 1) {
                val bookobject = resultarray.getJSONObject(i)
                val picUrl = bookobject.getString("picUrl")
                val keywords = bookobject.getString("keywords")
                val bookSort = bookobject.getString("bookSort")
                val bookId = bookobject.getInt("bookId")
                val obookname = bookobject.getString("obookname")
                val intro = bookobject.getString("intro")
                val author = bookobject.getString("author")
                val fullflag = bookobject.getBoolean("fullflag")
                val bean = FreeBookBean(picUrl, keywords, bookSort, bookId, obookname, intro, author, fullflag)
                list.add(bean)
            }
        }
        return list
    }

    //热门搜索
    fun getHotKey(json: String): ArrayList<String> {
        // Here data is itself the array, and only the wordName string of each entry is kept, in
        // response order.
        val list: ArrayList<String> = ArrayList<String>()
        if (!TextUtils.isEmpty(json)||!json.equals("")) {
            val jsonobject = JSONObject(json)
            val data = jsonobject.getString("data")
            val dataarray = JSONArray(data)
            for (i in 0..dataarray.length() - 1) {
                val wordObject = dataarray.getJSONObject(i)
                val wordname = wordObject.getString("wordName")
                list.add(wordname)
            }
        }
        return list
    }

    //章节数据
    fun getChapter(json: String): ArrayList<Bean.chapterbean> {
        // Keeps isvip as the raw string from the response, without converting it, and reads
        // chapterId with getInt, so it must be numeric.
        val list = ArrayList<Bean.chapterbean>()
        if (!TextUtils.isEmpty(json)||!json.equals(""))
        {
            val jsonObject = JSONObject(json)
            val data = jsonObject.getString("data")
            val dataobject = JSONObject(data)
            val result = dataobject.getString("result")
            val resultarray = JSONArray(result)
            for (i in 0..resultarray.length() - 1)
            {
                val chapterobject = resultarray.getJSONObject(i)
                val chapterName = chapterobject.getString("chaptername")
                val chapterId = chapterobject.getInt("chapterId")
                val isvip = chapterobject.getString("isvip")
                val bean = chapterbean(chapterName, chapterId, isvip)
                list.add(bean)
            }
        }
        return list
    }

    //小说内容
    fun getContent(json: String): String {
        // Returns the same placeholder prompt in three cases: empty input, which is never parsed,
        // an empty data value, or an empty content string. Any other content is returned unchanged
        // as the chapter text.
        val s: String
        if (!TextUtils.isEmpty(json)&&!json.equals(""))
        {
            val jsonObject = JSONObject(json)
            val data = jsonObject.getString("data")
            if (!TextUtils.isEmpty(data)&&!data.equals(""))
            {
                val dataobject = JSONObject(data)
                s = dataobject.getString("content")
                if(s.equals("")){
                    return  "请滑动获取内容"
                }else{
                    return  s
                }
            }else{
                return  "请滑动获取内容"
            }

        }else{
            return "请滑动获取内容"
        }
    }

    /**
     * Reads a single book from the data object with the same eight keys as the list parsers. There
     * is no empty-input branch, so an empty string makes the JSONObject constructor throw.
     */
    fun getBookInfo(json: String):FreeBookBean{
        val jsonobject = JSONObject(json)
        val data = jsonobject.getString("data")
        val dataobject = JSONObject(data)
        val picUrl = dataobject.getString("picUrl")
        val keywords = dataobject.getString("keywords")
        val bookSort = dataobject.getString("bookSort")
        val bookId = dataobject.getInt("bookId")
        val obookname = dataobject.getString("obookname")
        val intro = dataobject.getString("intro")
        val author = dataobject.getString("author")
        val fullflag = dataobject.getBoolean("fullflag")
        return FreeBookBean(picUrl,keywords,bookSort,bookId,obookname,intro,author,fullflag)
    }
    /**
     * Both checks hold only for an empty string, which maps to "1" without parsing. Any other
     * input must be an object with a code key, and getString returns that value as text even when
     * the JSON holds a number.
     */
    fun getCode(json: String):String{
        val code:String
        if (TextUtils.isEmpty(json)&&json.equals(""))
        {
            code = "1"
        }else
        {
            val jsonObject = JSONObject(json)
            code = jsonObject.getString("code")
        }
        return code
    }
    /**
     * Follows data.bookPage to hasNextPage and nextPageNumber. Empty input gives pagebean(false,
     * 0) without parsing.
     */
    fun getPageBean(json: String):pagebean
    {
        val pagebean:pagebean
        if (TextUtils.isEmpty(json)&&json.equals(""))
        {
            pagebean = Bean.pagebean(false,0)
        }else{
        val jsonObject = JSONObject(json)
        val data = jsonObject.getString("data")
        val bookpage = JSONObject(data).getString("bookPage")
        val datajson = JSONObject(bookpage)
        val nextpage = datajson.getBoolean("hasNextPage")
        val nextnumber = datajson.getInt("nextPageNumber")
        pagebean = Bean.pagebean(nextpage,nextnumber)
    }
        return pagebean

    }

    /**
     * Only emptiness is checked. Empty input gives the text "null" for both record fields and 0
     * for asset_amt. Otherwise buy_record and recharge_record are read as text and asset_amt as an
     * integer.
     */
    fun getPersonInfo(json: String):personbean
    {

        val bean:personbean
        if(!TextUtils.isEmpty(json))
        {
            val jsonobject = JSONObject(json)
            val data = jsonobject.getString("data")
            val jsonobject1 = JSONObject(data)
            val buy_record = jsonobject1.getString("buy_record")
            val recharge_record = jsonobject1.getString("recharge_record")
            val asset_amt = jsonobject1.getInt("asset_amt")
            bean = personbean(buy_record,recharge_record,asset_amt)
        }else
        {
            bean = personbean("null","null",0)
        }
        return bean
    }

    fun getBugRecord(json: String):ArrayList<Bean.bugBean>{
        val list:ArrayList<Bean.bugBean> = ArrayList<Bean.bugBean>()
        // Skips parsing when the input is empty or the literal text "null", then reads data.result
        // as an array of purchase entries.
        if (!TextUtils.isEmpty(json)&&!json.equals("")&&!json.equals("null")){
            val jsonobject = JSONObject(json)
            val data = jsonobject.getString("data")
            val result = JSONObject(data)
            val resultjson = result.getString("result")
            val bugjson = JSONArray(resultjson)
            for (i in 0..bugjson.length()-1)
            {
                val jsonObject = bugjson.getJSONObject(i)
                val cash_amt = jsonObject.getString("payAmtString")
                val createtime = jsonObject.getString("createDtString")
                val bookname = jsonObject.getString("bookName")
                // 按空格拆分为日期和时间
                val dateTimeList = createtime.split(" ".toRegex()).dropLastWhile { it.isEmpty() }
                val dateTime = dateTimeList.toTypedArray()
                // createDtString must contain a space. A value "A B" gives date A and time B, and
                // a trailing space is removed by dropLastWhile. Any part after a second space is
                // not stored. A value with no space leaves only index 0, so reading index 1
                // throws.
                val date = dateTime[0]
                val time = dateTime[1]
                val bean = bugBean(bookname,cash_amt,date,time)
                list.add(bean)
            }
        }
        return list
    }

    fun getRechargeRecord(json: String):ArrayList<Bean.rechargeBean>
    {
        val list = ArrayList<Bean.rechargeBean>()
        // Uses the same guard as getBugRecord, but each entry keeps createDtString whole, without
        // splitting it, and pairs it with cashAmtString.
        if (!TextUtils.isEmpty(json)&&!json.equals("")&&!json.equals("null"))
        {
            val jsonobject = JSONObject(json)
            val data = jsonobject.getString("data")
            val rechargejson = JSONObject(data)
            val result = rechargejson.getString("result")
            val jsonarray = JSONArray(result)
            for (i in 0..jsonarray.length()-1)
            {
                val jsonobject = jsonarray.getJSONObject(i)
                val time = jsonobject.getString("createDtString")
                val amount = jsonobject.getString("cashAmtString")
                val bean = rechargeBean(time,amount)
                list.add(bean)
            }
        }
        return  list
    }
    fun getWXBean(json: String):WXbean
    {
        // Reads top-level keys with no data wrapper. All six keys must be present and expires_in
        // must be an integer, otherwise the method throws and no bean is returned.
        val jsonobject = JSONObject(json)
        val bean = WXbean()
        val access_token = jsonobject.getString("access_token")
        val expire_in = jsonobject.getInt("expires_in")
        val refresh_token = jsonobject.getString("refresh_token")
        val openid = jsonobject.getString("openid")
        val scope = jsonobject.getString("scope")
        val unionid = jsonobject.getString("unionid")
        bean.access_token = access_token
        bean.expires_in = expire_in
        bean.refresh_token = refresh_token
        bean.openid = openid
        bean.scope = scope
        bean.unionid = unionid

        return bean
    }
    fun getweixinInfo(json: String):WeiXinBean
    {
        var bean = WeiXinBean()
        // Reads the user fields from data.wxuserinfo. The nickname comes from the key nikeName
        // exactly as written, and sex is read as an integer.
        val jsonobject = JSONObject(json)
        val data = jsonobject.getString("data")
        val wxuserinfo = JSONObject(data).getString("wxuserinfo")
        val wxinfojson = JSONObject(wxuserinfo)
        val sex = wxinfojson.getInt("sex")
        val nickname = wxinfojson.getString("nikeName")
        val openid = wxinfojson.getString("openid")
        val headimg = wxinfojson.getString("headimgurl")
        val province = wxinfojson.getString("province")
        val country = wxinfojson.getString("country")
        bean.setHeadimgurl(headimg)
        bean.setProvince(province)
        bean.setOpenid(openid)
        bean.setNickname(nickname)
        bean.setSex(sex)
        bean.setCountry(country)
        return bean

    }
    fun getBookShelfList(json: String):ArrayList<FreeBookBean>
    {
        val list: ArrayList<FreeBookBean> = ArrayList<FreeBookBean>()
        // Unlike getFreeBookList, data itself is the array of books here, with no result wrapper,
        // and the same eight keys are copied for each entry.
        if (!TextUtils.isEmpty(json)||!json.equals("")) {
            val jsonObject = JSONObject(json)
            val data = jsonObject.getString("data")
            val jsonarray = JSONArray(data)
            for (i in 0..jsonarray.length() - 1) {
                val dataObject = jsonarray.getJSONObject(i)
                val picUrl = dataObject.getString("picUrl")
                val keywords = dataObject.getString("keywords")
                val bookSort = dataObject.getString("bookSort")
                val bookId = dataObject.getInt("bookId")
                val obookname = dataObject.getString("obookname")
                val intro = dataObject.getString("intro")
                val author = dataObject.getString("author")
                val fullflag = dataObject.getBoolean("fullflag")
                val bean = FreeBookBean(picUrl, keywords, bookSort, bookId, obookname, intro, author, fullflag)
                list.add(bean)
            }
        }
        return list
    }

    fun getprepay_id(json: String):WXresult
    {
        // Copies prepay_id, out_trade_no and nonce_str from the data object into a WXresult. This
        // method sets no other fields on the bean.
        val jsonObject = JSONObject(json)
        val data = jsonObject.getString("data")
        val jsonObject2 = JSONObject(data)
        val prepay_id = jsonObject2.getString("prepay_id")
        val out_trade_no = jsonObject2.getString("out_trade_no")
        val nonce_str = jsonObject2.getString("nonce_str")
        val bean = WXresult()
        bean.setNonce_str(nonce_str)
        bean.setOut_trade_no(out_trade_no)
        bean.setPrepay_id(prepay_id)

        return bean
    }

    fun getweixinpaytrade_state(json: String):String
    {
        var trade_state:String
        val jsonObject = JSONObject(json)
        val dataobject = jsonObject.getString("data")

        val jsonObject2 = JSONObject(dataobject)
        trade_state = jsonObject2.getString("tradeState")
        // Reduces the trade state to two outcomes: exactly SUCCESS is passed through, and any
        // other value, including SUCCESS in another letter case, becomes fail.
        if (!trade_state.equals("SUCCESS"))
        {
            trade_state = "fail"
        }
        return trade_state
    }

    fun getBayRechargePageBean(json: String):Bean.pagebean
    {
        val pagebean:Bean.pagebean
        // Reads the same kind of paging cursor as getPageBean, but hasNextPage and nextPageNumber
        // sit directly in data, not under bookPage. Empty input again gives pagebean(false, 0).
        if (TextUtils.isEmpty(json)&&json.equals(""))
        {
            pagebean = Bean.pagebean(false,0)
        }else{
        val jsonobject = JSONObject(json)
        val data = jsonobject.getString("data")
        val dataobject = JSONObject(data)
        var nextpage = dataobject.getBoolean("hasNextPage")
        var nextnumber = dataobject.getInt("nextPageNumber")
        pagebean = Bean.pagebean(nextpage,nextnumber)
    }
        return  pagebean
    }

    fun getPayBean(json: String):Bean.payBean
    {
        lateinit var bean:Bean.payBean
        // Empty input returns a bean built from fixed fallback texts. Otherwise saleprice and
        // chaptername are read as strings from data. The lateinit declaration holds because both
        // branches assign bean before it is returned.
        if (TextUtils.isEmpty(json)&&json.equals(""))
        {
            bean = payBean("未知价格","未知章节")
        }else{
        val jsonobject = JSONObject(json)
        val data = jsonobject.getString("data")
        val dataobject = JSONObject(data)
        val saleprice = dataobject.getString("saleprice")
        val chaptername = dataobject.getString("chaptername")
        bean = payBean(chaptername,saleprice)}
        return  bean
    }
}
