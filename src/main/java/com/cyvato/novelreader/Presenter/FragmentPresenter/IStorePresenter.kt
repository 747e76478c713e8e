/*
 * Declares the store screen actions a presenter must handle: clicks for the free, rank and class
 * tabs, plus setup of a header pager, a RecyclerView and a pull-to-refresh layout.
 */
package com.cyvato.novelreader.Presenter.FragmentPresenter

import android.os.Handler
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import com.github.nuptboyzhb.lib.SuperSwipeRefreshLayout

interface IStorePresenter {

    fun clickFree()

    fun viewpager(header: View, handler: Handler)

    fun recyclerview(recyclerView: RecyclerView)

    fun clickRank()

    fun clickClass()

    fun clickManClass()

    fun clickwomanClass()

    fun superSwipeRefreshLayout(superSwipeRefreshLayout: SuperSwipeRefreshLayout, textView: TextView)
}
