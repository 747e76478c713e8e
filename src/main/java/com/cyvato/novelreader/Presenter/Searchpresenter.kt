/*
 * Search-screen presenter that passes the widgets it receives straight to SearchModel, together
 * with the ISearch view given at construction. It holds no state of its own beyond the model.
 */
package com.cyvato.novelreader.Presenter

import android.widget.EditText
import android.widget.ListView
import android.widget.TextView

import com.cyvato.novelreader.Model.SearchModel
import com.cyvato.novelreader.Presenter.PresenterInterface.ISearchpresenter
import com.cyvato.novelreader.Utils.FlowLayout
import com.cyvato.novelreader.View.ViewInterface.ISearch

class Searchpresenter(val search:ISearch):ISearchpresenter {
    val model = SearchModel()
    override fun flowlayout(flowLayout: FlowLayout) {
        model.setFlowlayout(flowLayout, search)
    }

    override fun editlayout(textView: TextView, editText: EditText, listView: ListView) {
        model.setOkOrCannel(textView, editText, listView, search)
    }

}
