package com.evralix.shopwellandroid.networklayer;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;

/**
 * OkHttp interceptor that sends every request to the host last given to setHost (a host name,
 * optionally with ":port"), so the API host can change without rebuilding Retrofit. Until a host
 * is set, requests go where they were addressed.
 */
public class SWHostSelectionInterceptor implements Interceptor {
    private volatile String host;

    public void setHost(String host) {
        this.host = host;
    }

    @Override
    public okhttp3.Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String host = this.host;
        if (host != null) {
            // Parsed with the request's scheme, so a host without a port keeps that scheme's port.
            HttpUrl hostUrl = HttpUrl.parse(request.url().scheme() + "://" + host);
            if (hostUrl != null) {
                HttpUrl newUrl = request.url().newBuilder()
                        .host(hostUrl.host())
                        .port(hostUrl.port())
                        .build();
                request = request.newBuilder().url(newUrl).build();
            }
        }
        return chain.proceed(request);
    }
}
