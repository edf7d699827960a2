/*
 * Reports whether the device is online, counting a missing connectivity service or no active
 * network as offline.
 */
package com.talletia.floatassist.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetHelper {
    /**
     * True when the active network is connected.
     */
    public static boolean isHaveInternet(Context context) {
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
