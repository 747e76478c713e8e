/*
 * Declares what a book-info view must provide: showing and hiding a dialog, adding to the shelf,
 * its FreeBookBean, reader content as a String, and a refresh from a book list.
 */
package com.cyvato.novelreader.View.ViewInterface

import android.content.Context

import com.cyvato.novelreader.Utils.FreeBookBean

import java.util.ArrayList

interface IBookInfo {
    fun showDialog()

    fun missDialog()

    fun addShelf()

    fun getBookBean(): FreeBookBean

    fun freeReader(content: String)

    fun listReflush(bookBeanList: ArrayList<FreeBookBean>)

    fun getMyContext(): Context
}
