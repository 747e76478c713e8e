/*
 * Declares one personal screen call, setLogedout, which takes no arguments.
 */
package com.cyvato.novelreader.Presenter.PresenterInterface

interface IPersonPresenter {
    fun setLogedout()

}
