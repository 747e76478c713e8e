/*
 * Holds shared settings for the Wi-Fi code: the HTTP port, the book folder on external storage,
 * and the names of events.
 */
package com.evvevan.freereader.Wifi

import android.os.Environment

import java.io.File

class Constants {

    companion object {
        /**
         * The setter is private, so outside code can read the port but not change it.
         */
        var HTTP_PORT = 12345
            private set

        var DIR_IN_SDCARD = "DWMBooks"
            private set

        /**
         * Built once when the companion loads, so a later change to DIR_IN_SDCARD would not reach
         * LUJING or DIR.
         */
        val LUJING = Environment.getExternalStorageDirectory().toString() + File.separator + DIR_IN_SDCARD

        val DIR = File(Environment.getExternalStorageDirectory().toString() + File.separator + DIR_IN_SDCARD)


        val MSG_DIALOG_DISMISS = 0

        /**
         * 网络事件
         */
        const val WIFI_CONNECT_CHANGE_EVENT = "WIFI CONNECT CHANGE EVENT"

        /**
         * 书集合已加载完毕
         */
        const val LOAD_BOOK_LIST = "LOAD BOOK LIST"

        /**
         * popupmenu显示或者隐藏事件
         */
        const val POPUP_MENU_DIALOG_SHOW_DISMISS = "POPUP MENU DIALOG SHOW DISMISS"
    }
}
