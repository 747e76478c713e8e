/*
 * Launch-screen presenter whose single entry point starts the model's countdown first and then its
 * network request, both reporting to the same view.
 */
package com.cyvato.novelreader.Presenter

import com.cyvato.novelreader.Model.LaunchModel
import com.cyvato.novelreader.Model.ModelInterface.ILaunchModel
import com.cyvato.novelreader.Presenter.PresenterInterface.ILaunchpresenter
import com.cyvato.novelreader.View.ViewInterface.ILaunchImage

class LaunchPresenter(val launch: ILaunchImage) : ILaunchpresenter {
    val model: ILaunchModel = LaunchModel()
    override fun activityAndModelByintent() {
        //倒计时
        model.waittime(launch)
        //网络请求
        model.startNetRequest(launch)
    }

}
