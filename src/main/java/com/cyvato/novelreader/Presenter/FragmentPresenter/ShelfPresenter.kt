/*
 * Forwards shelf content requests to a ShelfModel it owns, passing the IShelf view along so the
 * model can deliver results to it.
 */
package com.cyvato.novelreader.Presenter.FragmentPresenter

import android.content.SharedPreferences

import com.cyvato.novelreader.Fragment.FragmentInterface.IShelf
import com.cyvato.novelreader.Model.FragmentModel.ShelfModel
import com.cyvato.novelreader.Utils.Reader.db.BookList

class ShelfPresenter(val shelf: IShelf) : IShelgPresenter{

    val model: ShelfModel= ShelfModel()

    override fun getContent(freeBookBean: BookList, sharedPreferences: SharedPreferences) {
        model.getContentByRequest(freeBookBean, shelf, sharedPreferences)
    }

}
