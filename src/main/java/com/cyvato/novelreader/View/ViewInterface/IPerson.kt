/*
 * Declares a view that supplies a Context and exposes realayoutUI.
 */
package com.cyvato.novelreader.View.ViewInterface

import android.content.Context

interface IPerson {

    fun realayoutUI()

    fun getMyContext(): Context
}
