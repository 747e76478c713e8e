/*
 * Declares callbacks an implementer fulfils: supplying a Context and Activity, receiving
 * FreeBookBean lists via datareflush or loadMore, a sortname, title text and dialogSetMiss.
 */
package com.cyvato.novelreader.Fragment.FragmentInterface

import android.app.Activity
import android.content.Context
import com.cyvato.novelreader.Utils.FreeBookBean
import java.util.ArrayList

interface IStore {

    fun  getMyContext(): Context
    fun  getMyActivity(): Activity
    fun  datareflush(getList:ArrayList<FreeBookBean>)
    fun  loadMore(list:ArrayList<FreeBookBean>)
    fun  clickClassName(sortname:String)
    fun  dialogSetMiss()
    fun  setTitle(msg:String)
}
