/*
 * Declares a search view that supplies a Context, sets its search text, refreshes a given ListView
 * from a FreeBookBean list and finishes its activity.
 */
package com.cyvato.novelreader.View.ViewInterface

import android.content.Context
import android.widget.ListView

import com.cyvato.novelreader.Utils.FreeBookBean

import java.util.ArrayList

interface ISearch {
    fun getMyContext(): Context
    fun setEdit(toSearchEdit: String)
    fun adapterflash(mBookBeanList: ArrayList<FreeBookBean>, listView: ListView)

    fun finishactivity()
}
