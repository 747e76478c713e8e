/*
 * Launch-screen model; both calls take the ILaunchImage view they report to.
 */
package com.cyvato.novelreader.Model.ModelInterface

import com.cyvato.novelreader.View.ViewInterface.ILaunchImage

/**
 * 网络请求,和倒计时的时间
 */
interface ILaunchModel {
    fun startNetRequest(launch:ILaunchImage)
    fun waittime(launch:ILaunchImage)
}
