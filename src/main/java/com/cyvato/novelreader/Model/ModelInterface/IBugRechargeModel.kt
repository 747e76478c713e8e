/*
 * Declares one list-loading call that takes the request parameters, the IBugRecharge view and the
 * URL to request.
 */
package com.cyvato.novelreader.Model.ModelInterface

import com.cyvato.novelreader.View.ViewInterface.IBugRecharge

import java.util.HashMap

interface IBugRechargeModel {
    fun getListByNet(map: HashMap<String,String>, iBugRecharge: IBugRecharge, url:String)
}
