/*
 * Wraps a caller-supplied NetworkCallback and registers it with ConnectivityManager for networks
 * that have cellular or Wi-Fi transport. Call enable and disable as a pair with the same callback,
 * because disable unregisters exactly that callback.
 */
package com.evralix.shopwellandroid.networklayer;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;

public class SWConnectionStateMonitor {

    final NetworkRequest networkRequest;
    ConnectivityManager.NetworkCallback networkCallback;

    public SWConnectionStateMonitor(ConnectivityManager.NetworkCallback networkCallback) {
        this.networkCallback = networkCallback;
        // When several transport types are added, a network matches the request if it has any one
        // of them, so either cellular or Wi-Fi qualifies.
        this.networkRequest = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .build();
    }

    public void enable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        connectivityManager.registerNetworkCallback(networkRequest, networkCallback);
    }

    public void disable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        connectivityManager.unregisterNetworkCallback(networkCallback);
    }
}
