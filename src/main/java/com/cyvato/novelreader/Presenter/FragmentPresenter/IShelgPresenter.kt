/*
 * Declares the single bookshelf presenter call, which takes a BookList and a SharedPreferences.
 */
package com.cyvato.novelreader.Presenter.FragmentPresenter

import android.content.SharedPreferences

import com.cyvato.novelreader.Utils.Reader.db.BookList

interface IShelgPresenter {

    fun getContent(freeBookBean: BookList, sharedPreferences: SharedPreferences)

}
