/*
 * Declares the shelf model's one operation: loading a shelf book's content from the book entry,
 * the shelf view and saved preferences.
 */
package com.cyvato.novelreader.Model.FragmentModel

import android.content.SharedPreferences

import com.cyvato.novelreader.Fragment.FragmentInterface.IShelf
import com.cyvato.novelreader.Utils.Reader.db.BookList

interface IShelfModel {
    fun getContentByRequest(freeBookBean: BookList, shelf: IShelf, sharedPreferences: SharedPreferences)
}
