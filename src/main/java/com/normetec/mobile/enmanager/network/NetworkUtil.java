/*
 * Reports whether the device has an active network that is connected, using ConnectivityManager;
 * having no active network at all counts as unavailable.
 */
package com.normetec.mobile.enmanager.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

    /**
     * 네트워크 연결 여부
     */
    public static boolean isAvailNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
