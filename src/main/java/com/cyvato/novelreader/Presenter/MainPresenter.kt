/*
 * Main-screen presenter that forwards bookstore and bookshelf clicks to its MainModel along with
 * the IMain view.
 */
package com.cyvato.novelreader.Presenter

import com.cyvato.novelreader.Model.MainModel
import com.cyvato.novelreader.Presenter.PresenterInterface.IMainPresenter
import com.cyvato.novelreader.View.ViewInterface.IMain

class MainPresenter(val main: IMain) : IMainPresenter {

    val model = MainModel()
    override fun clickBookStore() {
        model.bookStore(main)
    }

    override fun clickBookShelf() {
        model.bookShelf(main)
    }

}
