/*
 * Routes store screen events to a StoreModel owned by this presenter, passing the IStore view to
 * every model call so the model can reach the screen. The free, rank, man and woman click handlers
 * take the list the model returns and give it to the view through datareflush. Setup of the pager,
 * the RecyclerView and the refresh layout is handed to the model as is.
 */
package com.cyvato.novelreader.Presenter.FragmentPresenter

import android.os.Handler
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import com.cyvato.novelreader.Fragment.FragmentInterface.IStore
import com.cyvato.novelreader.Model.FragmentModel.StoreModel
import com.github.nuptboyzhb.lib.SuperSwipeRefreshLayout

class StorePresenter(val store: IStore) : IStorePresenter {

    val model: StoreModel = StoreModel()


    override fun viewpager(header: View, handler: Handler) {
        model.setViewPager(header, store, handler)
    }

    override fun clickFree() {
        store.datareflush(model.getFressClasslist(store))
    }

    override fun recyclerview(recyclerView: RecyclerView) {
        model.setRecyclerView(recyclerView, store)
    }

    override fun clickRank() {
        store.datareflush(model.getRanklist(store))
    }

    /**
     * Unlike the other tab clicks, getClasslist's result is not handed to datareflush, so any view
     * update for this tab rests with the model.
     */
    override fun clickClass() {
        model.getClasslist(store)
    }

    override fun clickManClass() {
        store.datareflush(model.getManClasslist(store))
    }

    override fun clickwomanClass() {
        store.datareflush(model.getWomanClasslist(store))
    }

    override fun superSwipeRefreshLayout(superSwipeRefreshLayout: SuperSwipeRefreshLayout, textView: TextView) {
        model.setSuperSwipeRefreshLayout(superSwipeRefreshLayout,store,textView)
    }
}
