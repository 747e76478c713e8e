/*
 * Groups plain data holders as nested classes inside one outer class that holds no state, so each
 * holder is referred to as Bean.name.
 */
package com.cyvato.novelreader.Utils

class Bean {
    /**
     * Every property is var, so the equality and hash code a data class derives change if a field
     * is reassigned while the object sits in a set or serves as a map key.
     */
    data class bannerbean(
        /*
        banner接口规定的bean
         */
        var picsrc: String,
        var bookid: Int
    )

    data class classbean(
        /*
        分类bean
         */
        var picsrc: String,
        var sortname: String
    )

    data class chapterbean(
        /*
        目录接口规定的bean
         */
        var chapterName: String,
        var chapterId: Int,
        var isVip: String
    )

    data class pagebean(
        /*
        分页bean
         */
        var hashNextPage: Boolean,
        var nextPageNumber: Int
    )

    /**
     * asset_amt is the only numeric field here; both records are held as single Strings.
     */
    data class personbean(
        /*
        个人信息接口bean
         */
        var buy_record: String,
        var recharge_record:String,
        var asset_amt: Int
    )

    data class bugBean(
        /**
         * 用户消费记录
        payAmtString 消费的量
        bookName   书籍名字
         */
        var bookName: String,
        var payAmtString: String,
        var data: String,
        var time: String
    )

    data class rechargeBean(
        /*
        用户充值记录
        data  充值时间
        cashAmtString  充值多少
         */
        var data: String,
        var cashAmtString: String
    )

    /**
     * The price is a String, like the amounts in bugBean and rechargeBean, so any arithmetic needs
     * parsing first.
     */
    data class payBean(
        var chtapter: String,
        var saleprice: String
    )
}
