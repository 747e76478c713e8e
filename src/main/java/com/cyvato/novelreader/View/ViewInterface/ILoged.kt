/*
 * Declares a view that supplies a Context and can exit.
 */
package com.cyvato.novelreader.View.ViewInterface

import android.content.Context

interface ILoged {

    fun getMyContext(): Context

    fun exit()
}
