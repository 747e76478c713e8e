/*
 * Declares one launch screen call that takes no arguments and returns nothing.
 */
package com.cyvato.novelreader.Presenter.PresenterInterface

interface ILaunchpresenter {

    fun activityAndModelByintent()
}
