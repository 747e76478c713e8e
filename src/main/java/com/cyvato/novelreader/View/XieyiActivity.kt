/*
 * Shows the static activity_xieyi layout with a back control that closes the screen, and reports
 * page visits to MobclickAgent.
 */
package com.cyvato.novelreader.View

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.RelativeLayout
import android.widget.TextView

import com.cyvato.novelreader.Base.BaseActivity
import com.cyvato.novelreader.R
import com.cyvato.novelreader.Utils.setTTF
import com.umeng.analytics.MobclickAgent

class XieyiActivity : BaseActivity() {
    companion object {
        /**
         * Starts the screen from any Context with a plain explicit Intent and no extras.
         */
        fun startAction(context: Context) {
            var intent = Intent(context, XieyiActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_xieyi)
        var tv_back: TextView = findViewById(R.id.xieyi_back_text) as TextView
        // The back text gets its glyph from the icon_back string through setTTF.
        tv_back.setTTF(R.string.icon_back)
        val back = findViewById(R.id.xieyi_back) as RelativeLayout
        back.setOnClickListener { finish() }
    }

    //*******************************************************************************************
    // onResume
    //*******************************************************************************************

    override fun onResume() {
        super.onResume()
        // Uses the page name "Xieyi", matched by the end call in onPause.
        MobclickAgent.onPageStart("Xieyi")
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd("Xieyi")
        MobclickAgent.onPause(this)
    }
}
