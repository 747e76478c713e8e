/*
 * Declares one click handler that receives the moble and password EditText fields.
 */
package com.cyvato.novelreader.Presenter.PresenterInterface

import android.widget.EditText

interface ILogedPresenter {

    fun clickButton(moble: EditText, password: EditText)
}
