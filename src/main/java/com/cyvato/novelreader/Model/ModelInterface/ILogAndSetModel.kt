/*
 * Model side of the login and password-reset screen. One call adjusts a title and a button
 * according to a type string. The other three take string request parameters plus the ILogAndReSet
 * view that receives the outcome.
 */
package com.cyvato.novelreader.Model.ModelInterface

import android.widget.Button
import android.widget.TextView

import com.cyvato.novelreader.View.ViewInterface.ILogAndReSet

import java.util.HashMap

interface ILogAndSetModel {
    //界面的变化
    fun activityModel(type:String,title: TextView, btn: Button)

    //登陆操作
    fun logInModel(map: HashMap<String, String>, act: ILogAndReSet)

    //重置密码操作
    fun forGetModel(map: HashMap<String, String>, act: ILogAndReSet)

    //获取验证码操作
    fun codeModel(map: HashMap<String, String>, act: ILogAndReSet)
}
