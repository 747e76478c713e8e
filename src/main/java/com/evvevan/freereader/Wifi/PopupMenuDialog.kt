package com.evvevan.freereader.Wifi

import android.app.Dialog
import android.content.Context
import android.net.wifi.WifiManager
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.cyvato.novelreader.R

/**
 * The Wi-Fi transfer dialog: shows http://<wifi ip>:Constants.HTTP_PORT for the browser, or a
 * plain message when the phone has no Wi-Fi address. Dismissing it stops WebService.
 */
class PopupMenuDialog(private val context: Context) {

    private var dialog: Dialog? = null

    fun builder(): PopupMenuDialog {
        val view = LayoutInflater.from(context).inflate(R.layout.wifi_popup_dialog, null)
        val ip = (context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager).connectionInfo?.ipAddress ?: 0
        view.findViewById<TextView>(R.id.wifi_popup_address).text = if (ip == 0) {
            "未获取到Wi-Fi地址，请连接Wi-Fi后重试"
        } else {
            // ipAddress holds the four bytes lowest first.
            "http://${ip and 0xff}.${ip shr 8 and 0xff}.${ip shr 16 and 0xff}.${ip shr 24 and 0xff}:${Constants.HTTP_PORT}"
        }
        dialog = Dialog(context)
        dialog?.setContentView(view)
        dialog?.setOnDismissListener(PopupMenuDialogDismissListener { WebService.stop(context) })
        view.findViewById<View>(R.id.wifi_popup_close).setOnClickListener { dialog?.dismiss() }
        return this
    }

    fun setCancelable(cancel: Boolean): PopupMenuDialog {
        dialog?.setCancelable(cancel)
        return this
    }

    fun setCanceledOnTouchOutside(cancel: Boolean): PopupMenuDialog {
        dialog?.setCanceledOnTouchOutside(cancel)
        return this
    }

    fun show() {
        dialog?.show()
    }
}
