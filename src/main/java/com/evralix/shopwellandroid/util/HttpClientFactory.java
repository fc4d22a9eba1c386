package com.evralix.shopwellandroid.util;

import android.content.Context;

import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeLayeredSocketFactory;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.HttpsURLConnection;

/**
 * The one HTTP client that the MobileAPI tasks share, so that the session cookies stored by a
 * sign-in are sent by every later call. Sign-out drops it with setClient(null).
 */
public class HttpClientFactory {

    private static DefaultHttpClient client;

    public static synchronized DefaultHttpClient getThreadSafeClient(Context context) {
        if (client == null) {
            SchemeRegistry schemes = new SchemeRegistry();
            schemes.register(new Scheme("http", 80, PlainSocketFactory.getSocketFactory()));
            schemes.register(new Scheme("https", 443, new TlsSocketFactory()));
            // A pooling connection manager lets the tasks use the client from several threads.
            client = new DefaultHttpClient(new PoolingClientConnectionManager(schemes));
        }
        return client;
    }

    public static synchronized void setClient(DefaultHttpClient newClient) {
        client = newClient;
    }

    /**
     * TLS sockets from the platform's default socket factory. httpclient's own
     * org.apache.http.conn.ssl.SSLSocketFactory does not serve: android.jar carries an older class
     * of that name, which DefaultHttpClient's default https scheme then cannot use.
     */
    private static class TlsSocketFactory implements SchemeLayeredSocketFactory {

        @Override
        public Socket createSocket(HttpParams params) throws IOException {
            return HttpsURLConnection.getDefaultSSLSocketFactory().createSocket();
        }

        @Override
        public Socket connectSocket(Socket socket, InetSocketAddress remote, InetSocketAddress local, HttpParams params)
                throws IOException {
            if (local != null) {
                socket.bind(local);
            }
            socket.connect(remote, HttpConnectionParams.getConnectionTimeout(params));
            socket.setSoTimeout(HttpConnectionParams.getSoTimeout(params));
            return socket;
        }

        @Override
        public boolean isSecure(Socket socket) {
            return true;
        }

        @Override
        public Socket createLayeredSocket(Socket socket, String target, int port, HttpParams params) throws IOException {
            return HttpsURLConnection.getDefaultSSLSocketFactory().createSocket(socket, target, port, true);
        }
    }
}
