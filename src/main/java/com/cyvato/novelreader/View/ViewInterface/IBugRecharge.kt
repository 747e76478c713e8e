/*
 * Declares a view that supplies a Context and a request map, and refreshes its list view from a
 * String.
 */
package com.cyvato.novelreader.View.ViewInterface

import android.content.Context

import java.util.HashMap

interface IBugRecharge {
    fun getMyContext(): Context

    fun getRequest(): HashMap<String, String>

    fun reflshListView(jsons: String)
}
