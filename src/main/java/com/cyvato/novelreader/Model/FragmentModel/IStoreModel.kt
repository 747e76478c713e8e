/*
 * Declares the store screen's model, where every method takes the IStore it serves. getRanklist
 * and the free, man and woman class getters return FreeBookBean lists, while getClasslist returns
 * nothing. The three setters wire a header view pager (driven by a Handler), a RecyclerView and a
 * SuperSwipeRefreshLayout with its TextView to that store.
 */
package com.cyvato.novelreader.Model.FragmentModel

import android.os.Handler
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import com.cyvato.novelreader.Fragment.FragmentInterface.IStore
import com.cyvato.novelreader.Utils.FreeBookBean
import com.github.nuptboyzhb.lib.SuperSwipeRefreshLayout

import java.util.ArrayList

interface IStoreModel {
    fun getRanklist(store: IStore): ArrayList<FreeBookBean>
    fun getClasslist(store: IStore)
    fun getFressClasslist(store: IStore): ArrayList<FreeBookBean>
    fun getManClasslist(store: IStore): ArrayList<FreeBookBean>
    fun getWomanClasslist(store: IStore): ArrayList<FreeBookBean>

    fun setViewPager(header: View, store: IStore, handler: Handler)

    fun setRecyclerView(recyclerView: RecyclerView, store: IStore)

    fun setSuperSwipeRefreshLayout(superSwipeRefreshLayout: SuperSwipeRefreshLayout, store: IStore, textView: TextView)
}
