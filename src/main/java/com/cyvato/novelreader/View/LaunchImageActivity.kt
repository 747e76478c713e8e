/*
 * Launch screen that shows its layout and hands control to LaunchPresenter, which receives this
 * activity as ILaunchImage and calls back through getMyContext and startactivityintent.
 */
package com.cyvato.novelreader.View

import android.content.Context
import android.os.Bundle

import com.cyvato.novelreader.Base.BaseActivity
import com.cyvato.novelreader.Presenter.LaunchPresenter
import com.cyvato.novelreader.R
import com.cyvato.novelreader.View.ViewInterface.ILaunchImage
import com.umeng.analytics.MobclickAgent

class LaunchImageActivity : BaseActivity(), ILaunchImage {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_launch_image)
        LaunchPresenter(this).activityAndModelByintent()
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onPageStart("Launch")
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd("Launch")
        MobclickAgent.onPause(this)
    }

    override fun getMyContext(): Context {
        return this
    }

    /**
     * Calling finish right after starting MainActivity removes the launch screen from the back
     * stack.
     */
    override fun startactivityintent() {
        MainActivity.startaction(this)
        finish()
    }
}
