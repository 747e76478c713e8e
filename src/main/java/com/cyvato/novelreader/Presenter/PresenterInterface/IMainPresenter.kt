/*
 * Declares the two main screen click handlers, one for the book shelf and one for the book store.
 */
package com.cyvato.novelreader.Presenter.PresenterInterface

interface IMainPresenter {

    fun clickBookShelf()

    fun clickBookStore()
}
