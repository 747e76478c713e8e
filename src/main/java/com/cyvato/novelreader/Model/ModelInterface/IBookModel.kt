/*
 * Model side of the book detail screen. Each call receives the IBookInfo view so that results can
 * be delivered back to it.
 */
package com.cyvato.novelreader.Model.ModelInterface

import com.cyvato.novelreader.View.ViewInterface.IBookInfo

interface IBookModel {

    //免费阅读
    fun freeReaderRequest(bookinfo:IBookInfo)

    //获取bookinfo数据
    fun getListModel(bookinfo:IBookInfo)

    //添加到书架
    fun addShelfRequest(bookinfo:IBookInfo)

}
