/*
 * Answers whether the device currently has an active network, reading ConnectivityManager through
 * the application context.
 */
package com.evralix.shopwellandroid.networklayer;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.evralix.shopwellandroid.util.SWApplication;

public class SWHttpConnectionManager {
    public static boolean isConnected() {
        ConnectivityManager cm =
                (ConnectivityManager) SWApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A network that is still connecting also counts, so requests are let through while a
        // connection is coming up.
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();
        return isConnected;
    }
}
