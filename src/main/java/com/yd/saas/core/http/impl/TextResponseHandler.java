/*
 * Reads the whole body of a successful response as UTF-8 text on the request thread and passes it
 * to onSuccess; failures go to onFailure, and both are routed through deliver.
 */
package com.yd.saas.core.http.impl;

import java.net.HttpURLConnection;

/**
 * Gives the response body as text.
 */
public class TextResponseHandler extends ResponseHandler {

    public void onSuccess(String response) {
    }

    public void onFailure(Throwable error) {
    }

    @Override
    void handleResponse(HttpURLConnection connection) throws Exception {
        final String body = readText(connection.getInputStream());
        deliver(() -> onSuccess(body));
    }

    @Override
    void handleFailure(Throwable error) {
        deliver(() -> onFailure(error));
    }
}
