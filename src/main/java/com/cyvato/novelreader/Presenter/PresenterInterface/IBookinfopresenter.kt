/*
 * Declares three book detail actions: list setup, adding to the shelf and free reading.
 */
package com.cyvato.novelreader.Presenter.PresenterInterface

interface IBookinfopresenter {

    fun listinit()

    fun addShelfModel()

    fun freeReaderModel()

}
