/*
 * Adapts a Kotlin lambda to DialogInterface.OnDismissListener, handing the dismissed dialog
 * straight to it.
 */
package com.evvevan.freereader.Wifi

import android.content.DialogInterface

internal class PopupMenuDialogDismissListener(private val function: (DialogInterface) -> Unit) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface) {
        function.invoke(dialog)
    }
}
