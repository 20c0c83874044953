package com.yd.saas.core.http.impl;

public class HttpClientFactory {

    /**
     * A new client each time, since headers are set per request.
     */
    public static IHttpClient getAsyncClient() {
        return new AsyncHttpClient();
    }
}
