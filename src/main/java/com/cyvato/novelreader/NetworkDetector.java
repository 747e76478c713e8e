/*
 * Reports whether the device has a connected network by asking the ConnectivityManager for its
 * active network each call; no state is kept between calls.
 */
package com.cyvato.novelreader;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkDetector {

    /**
     * True when the device has a connected network.
     */
    public boolean detector(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
