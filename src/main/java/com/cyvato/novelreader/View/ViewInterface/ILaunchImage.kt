/*
 * Declares a launch-image view that supplies a Context and starts an activity.
 */
package com.cyvato.novelreader.View.ViewInterface

import android.content.Context

interface ILaunchImage {
    fun getMyContext(): Context

    fun startactivityintent()
}
