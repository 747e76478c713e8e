/*
 * Declares a view that can show a toast message, supply a Context and exit.
 */
package com.cyvato.novelreader.View.ViewInterface

import android.content.Context

interface ILogAndReSet {
    fun toastMsg(toast: String)

    fun getMyContext(): Context

    fun exit()
}
