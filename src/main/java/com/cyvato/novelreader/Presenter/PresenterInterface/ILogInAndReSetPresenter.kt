/*
 * Declares login and reset screen actions: one sets a title and a button according to a type
 * string, and three click handlers take form values as string maps.
 */
package com.cyvato.novelreader.Presenter.PresenterInterface

import android.widget.Button
import android.widget.TextView

import java.util.HashMap

interface ILogInAndReSetPresenter {

    fun setActivityUI(type: String, title: TextView, btn: Button)

    fun clickLogIn(map: HashMap<String, String>)

    fun clickCodeBtn(map: HashMap<String, String>)

    fun clickForGet(map: HashMap<String, String>)
}
