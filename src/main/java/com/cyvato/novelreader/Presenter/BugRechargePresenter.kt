/*
 * Presenter that loads one of two lists through BugRechargeModel. Both methods read the request
 * parameters from the view. They differ only in which URL they take from the application instance.
 */
package com.cyvato.novelreader.Presenter

import com.cyvato.novelreader.Model.BugRechargeModel
import com.cyvato.novelreader.MyApplication
import com.cyvato.novelreader.Presenter.PresenterInterface.IBugRechargePresenter
import com.cyvato.novelreader.View.ViewInterface.IBugRecharge

import java.util.HashMap

class BugRechargePresenter(val bugrecharge:IBugRecharge): IBugRechargePresenter {
    val model = BugRechargeModel()
    val myapplication = MyApplication.instance
    override fun getBugList() {
        //拿到view接口的请求参数,按链接请求列表
        val map = bugrecharge.getRequest()
        val url = myapplication?.buglistUrl
        // The !! throws a NullPointerException if MyApplication.instance or buglistUrl is null, so
        // the application must be set up before this runs.
        model.getListByNet(map, bugrecharge, url!!)
    }

    override fun getRechargeList() {
        //拿到view接口的请求参数,按链接请求列表
        val map = bugrecharge.getRequest()
        val url = myapplication?.rechargelistUrl
        // This has the same null rule as above, but for rechargelistUrl.
        model.getListByNet(map, bugrecharge, url!!)
    }
}
