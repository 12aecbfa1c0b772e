/*
 * Reports whether the device has a connected mobile or Wi-Fi network, checking mobile first and
 * treating a missing connectivity service or network entry as not connected.
 */
package io.jibble.core.jibbleframework.service;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionService {

    private static final String TAG = "ConnectionService";

    public boolean hasInternetConnection(Context context) {

        // Get network
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }

        // Check if mobile network connection
        try {
            // getNetworkInfo returns null when the device has no network of this type. The catch
            // turns that null into a fall-through to the next check.
            if (connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED) {
                return true;
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // Check if WIFI network connection
        try {
            if (connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {
                return true;
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // No active internet connection
        return false;
    }
}
