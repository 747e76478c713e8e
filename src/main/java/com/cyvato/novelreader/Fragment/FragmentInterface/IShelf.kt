/*
 * Declares callbacks an implementer fulfils: supplying a Context and handling FreeBookBean clicks,
 * long clicks, freeReader text and dialogSetMiss.
 */
package com.cyvato.novelreader.Fragment.FragmentInterface

import android.content.Context
import com.cyvato.novelreader.Utils.FreeBookBean

interface IShelf {

    fun freeReader(content:String)
    fun  getMyContext(): Context
    fun dialogSetMiss()
    fun  clickBook(freeBookBean: FreeBookBean)
    fun  longClickBook(freeBookBean: FreeBookBean)
}
