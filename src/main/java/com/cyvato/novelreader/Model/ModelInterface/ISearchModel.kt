/*
 * Search-screen model that works on the screen's widgets directly. It takes a FlowLayout, a text
 * view, an input box and a list, together with the ISearch view.
 */
package com.cyvato.novelreader.Model.ModelInterface

import android.widget.EditText
import android.widget.ListView
import android.widget.TextView

import com.cyvato.novelreader.Utils.FlowLayout
import com.cyvato.novelreader.View.ViewInterface.ISearch

interface ISearchModel {
    //flowlayout的操作
    fun setFlowlayout(flowLayout: FlowLayout, search: ISearch)

    //按钮、输入框和列表的操作
    fun setOkOrCannel(textView: TextView, editText: EditText, listView:ListView ,search: ISearch)
}
