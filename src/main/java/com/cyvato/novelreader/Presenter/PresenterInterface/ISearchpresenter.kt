/*
 * Declares search screen setup: one call takes a FlowLayout, and another takes a TextView, an
 * EditText and a ListView.
 */
package com.cyvato.novelreader.Presenter.PresenterInterface

import android.widget.EditText
import android.widget.ListView
import android.widget.TextView

import com.cyvato.novelreader.Utils.FlowLayout

interface ISearchpresenter {

    fun flowlayout(flowLayout: FlowLayout)

    fun editlayout(textView: TextView, editText: EditText, listView: ListView)

}
