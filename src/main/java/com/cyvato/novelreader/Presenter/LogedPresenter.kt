/*
 * Checks sign-in input before handing it to LogedModel. An empty account, an empty password or no
 * network stops the flow with a toast on the view's context.
 */
package com.cyvato.novelreader.Presenter

import android.widget.EditText

import com.cyvato.novelreader.Model.LogedModel
import com.cyvato.novelreader.NetworkDetector
import com.cyvato.novelreader.Presenter.PresenterInterface.ILogedPresenter
import com.cyvato.novelreader.Utils.toast
import com.cyvato.novelreader.View.ViewInterface.ILoged

class LogedPresenter(val loged: ILoged):ILogedPresenter {
    val model = LogedModel()

    /**
     * 点击按钮后,校验账号、密码和网络
     */
    override fun clickButton(moble: EditText, password: EditText) {
        val cont = loged.getMyContext()
        // The checks run in order, so with both fields empty only the account prompt appears.
        when {
            moble.text.length == 0 -> cont.toast(cont,"请输入账号")
            password.text.length == 0 -> cont.toast(cont, "请输入密码")

            else ->{
                //网络监听
                val detector = NetworkDetector()
                if(!detector.detector(cont)){
                    cont.toast(cont,"请检查网络...")
                }else{//传递账号密码给M
                    // Only emptiness is checked, so text made only of spaces still reaches the
                    // model as entered.
                    model.logedModel(loged,moble.text.toString(),password.text.toString())
                }
            }
        }
    }

}
