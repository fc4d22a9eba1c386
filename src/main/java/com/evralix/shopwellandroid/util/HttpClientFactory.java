package com.evralix.shopwellandroid.util;

import android.content.Context;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;

/**
 * The one HTTP client that the MobileAPI tasks share, so that the session cookies stored by a
 * sign-in are sent by every later call. Sign-out drops it with setClient(null).
 */
public class HttpClientFactory {

    private static DefaultHttpClient client;

    public static synchronized DefaultHttpClient getThreadSafeClient(Context context) {
        if (client == null) {
            // A pooling connection manager lets the tasks use the client from several threads.
            client = new DefaultHttpClient(new PoolingClientConnectionManager());
        }
        return client;
    }

    public static synchronized void setClient(DefaultHttpClient newClient) {
        client = newClient;
    }
}
