/*
 * Personal-page model; logout reports through the IPerson view.
 */
package com.cyvato.novelreader.Model.ModelInterface

import com.cyvato.novelreader.View.ViewInterface.IPerson

interface IPersonModel {
    //退出登录的操作
    fun logoutModel(iPerson: IPerson)
}
