/*
 * Declares two calls with no arguments, getBugList and getRechargeList.
 */
package com.cyvato.novelreader.Presenter.PresenterInterface

interface IBugRechargePresenter {

    fun getBugList()

    fun getRechargeList()
}
