/*
 * Presenter for the book detail screen. It forwards each view action to its own BookModel. Every
 * call passes the stored IBookInfo view so that the model can report back to the screen.
 */
package com.cyvato.novelreader.Presenter

import com.cyvato.novelreader.Model.BookModel
import com.cyvato.novelreader.Presenter.PresenterInterface.IBookinfopresenter
import com.cyvato.novelreader.View.ViewInterface.IBookInfo

class BookInfoPresenter(book: IBookInfo): IBookinfopresenter {
    var book=book
    val model = BookModel()
    override fun freeReaderModel() {
        model.freeReaderRequest(book)
    }

    override fun addShelfModel() {
        model.addShelfRequest(book)
    }

    override fun listinit() {
        model.getListModel(book)
    }

}
