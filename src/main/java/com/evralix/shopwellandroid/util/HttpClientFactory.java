package com.evralix.shopwellandroid.util;

import android.content.Context;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;

/**
 * The one HTTP client that the MobileAPI tasks share, so that the session cookies stored by a
 * sign-in are sent by every later call. Sign-out drops it with setClient(null).
 */
public class HttpClientFactory {

    private static DefaultHttpClient client;

    public static synchronized DefaultHttpClient getThreadSafeClient(Context context) {
        if (client == null) {
            DefaultHttpClient plain = new DefaultHttpClient();
            HttpParams params = plain.getParams();
            ClientConnectionManager manager = plain.getConnectionManager();
            // A thread-safe connection manager lets the tasks use the client from several threads.
            client = new DefaultHttpClient(new ThreadSafeClientConnManager(params, manager.getSchemeRegistry()), params);
        }
        return client;
    }

    public static synchronized void setClient(DefaultHttpClient newClient) {
        client = newClient;
    }
}
