/*
 * Presenter for the login and reset screen that forwards each action unchanged to one
 * LogAndSetModel. The click handlers pass the caller's parameter map along with the ILogAndReSet
 * view supplied at construction. UI setup instead hands over the type string and the widgets
 * themselves.
 */
package com.cyvato.novelreader.Presenter

import android.widget.Button
import android.widget.TextView

import com.cyvato.novelreader.Model.LogAndSetModel
import com.cyvato.novelreader.Presenter.PresenterInterface.ILogInAndReSetPresenter
import com.cyvato.novelreader.View.ViewInterface.ILogAndReSet

import java.util.HashMap

class LogInAndReSetPresenter (val logandSet:ILogAndReSet): ILogInAndReSetPresenter {


    val model = LogAndSetModel()
    /**
     * Activity初始化的时候的操作请求
     */
    override fun setActivityUI(type:String,title: TextView, btn: Button) {
        model.activityModel(type,title,btn)
    }

    /**
     * 点击登陆后传递数据给model
     */
    override fun clickLogIn(map: HashMap<String, String>) {
        model.logInModel(map, logandSet)
    }

    /**
     * The verification-code request follows the same pattern as login.
     */
    override fun clickCodeBtn(map: HashMap<String, String>) {
        model.codeModel(map,logandSet)
    }
    override fun clickForGet(map: HashMap<String, String>) {
        model.forGetModel(map,logandSet)
    }

}
