package com.yd.saas.core.http.impl;

import java.net.HttpURLConnection;

import org.json.JSONObject;

/**
 * Gives the response body as a JSON object; a body that is not one is a failure.
 */
public class JsonObjectResponseHandler extends ResponseHandler {

    public void onSuccess(JSONObject response) {
    }

    public void onFailure(Throwable error) {
    }

    @Override
    void handleResponse(HttpURLConnection connection) throws Exception {
        final JSONObject json = new JSONObject(readText(connection.getInputStream()));
        deliver(() -> onSuccess(json));
    }

    @Override
    void handleFailure(Throwable error) {
        deliver(() -> onFailure(error));
    }
}
