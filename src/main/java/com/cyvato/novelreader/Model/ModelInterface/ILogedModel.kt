/*
 * Model side of sign-in; the result goes back through the ILoged view.
 */
package com.cyvato.novelreader.Model.ModelInterface

import com.cyvato.novelreader.View.ViewInterface.ILoged

interface ILogedModel {
    /**
     * 点击登陆后传入 接口 账号  密码
     */
    fun logedModel(loged: ILoged,moble:String,password:String)


}
