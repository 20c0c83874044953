/*
 * Runs HTTP requests off the caller's thread. Header methods fill a per-instance map, and get and
 * post snapshot that map and queue the request on a shared pool. execute opens the connection,
 * lets the ResponseHandler add its own headers, writes any UTF-8 body, treats a non-2xx status as
 * failure and passes the result to handleResponse or handleFailure. builderBidRequest separately
 * finds the slot's config and builds the JSON bid body from it and the device data.
 */
package com.yd.saas.core.http.impl;

import com.yd.saas.core.bean.AdSlot;
import com.yd.saas.core.bean.ConfigBean;
import com.yd.saas.core.util.DeviceInfoImpl;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * IHttpClient on HttpURLConnection; requests run on a small shared pool.
 */
public class AsyncHttpClient implements IHttpClient {

    /**
     * Three daemon threads are shared by every client instance, so at most three requests run at
     * once, later ones wait in the queue, and pending work never keeps the process alive.
     */
    static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, r -> {
        Thread thread = new Thread(r, "saas-http");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * Insertion-ordered, and a later put for the same name replaces the earlier value, so calling
     * addBidHeader after addConfigHeader leaves the JSON Content-Type.
     */
    private final Map<String, String> headers = new LinkedHashMap<>();

    @Override
    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    @Override
    public void addConfigHeader() {
        headers.put("Content-Type", "text/plain; charset=utf-8");
        headers.put("Accept", "application/json");
    }

    @Override
    public void addBidHeader() {
        headers.put("Content-Type", "application/json; charset=utf-8");
        headers.put("Accept", "application/json");
    }

    @Override
    public JSONObject builderBidRequest(AdSlot adSlot, List<ConfigBean.SlotConfigBean> slotConfigs, List<ConfigBean.SlotConfigBean> out) {
        // With no configs, or no config matching the slot id, the result is null and out is left
        // untouched.
        if (slotConfigs == null) {
            return null;
        }
        ConfigBean.SlotConfigBean slot = null;
        for (ConfigBean.SlotConfigBean config : slotConfigs) {
            if (config.getSlotId() == adSlot.getSlotId()) {
                slot = config;
                break;
            }
        }
        if (slot == null) {
            return null;
        }
        // The match goes into out before the JSON is built, so it is added even when building then
        // fails and null is returned.
        out.add(slot);
        try {
            DeviceInfoImpl info = DeviceInfoImpl.getInstance();
            JSONObject request = new JSONObject();
            request.put("requestId", adSlot.getUuid());
            request.put("mediaId", adSlot.getMid());
            request.put("slotId", adSlot.getSlotId());
            JSONArray styles = new JSONArray();
            if (slot.getTemplateStyles() != null) {
                for (int style : slot.getTemplateStyles()) {
                    styles.put(style);
                }
            }
            request.put("templateStyles", styles);
            JSONObject device = new JSONObject();
            device.put("os", info.getOs());
            device.put("osv", info.getOsv());
            device.put("brand", info.getBrand());
            device.put("model", info.getModel());
            request.put("device", device);
            JSONObject app = new JSONObject();
            app.put("packageName", info.getPackageName());
            app.put("appVersion", info.getAppVersion());
            request.put("app", app);
            return request;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void get(String url, ResponseHandler handler) {
        submit("GET", url, null, handler);
    }

    @Override
    public void post(String url, String body, ResponseHandler handler) {
        post(url, body, false, handler);
    }

    @Override
    public void post(String url, String body, boolean json, ResponseHandler handler) {
        // A Content-Type already set through addHeader or a preset method wins; only when none is
        // set does the json flag choose between JSON and plain text.
        if (!headers.containsKey("Content-Type")) {
            headers.put("Content-Type", json ? "application/json; charset=utf-8" : "text/plain; charset=utf-8");
        }
        submit("POST", url, body, handler);
    }

    private void submit(String method, String url, String body, ResponseHandler handler) {
        // The copy is taken on the calling thread, so header changes made on this client
        // afterwards do not reach a request already queued.
        final Map<String, String> requestHeaders = new LinkedHashMap<>(headers);
        EXECUTOR.execute(() -> execute(method, url, body, requestHeaders, handler));
    }

    private static void execute(String method, String url, String body, Map<String, String> headers, ResponseHandler handler) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(10_000);
            connection.setReadTimeout(20_000);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            // Runs after the shared headers are applied, so a header the handler sets, such as
            // Range, overrides one of the same name.
            handler.prepare(connection);
            if (body != null) {
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                connection.setDoOutput(true);
                // Content-Length is the encoded byte count, not the character count; for example,
                // a three-character Chinese body is 9 bytes.
                connection.setFixedLengthStreamingMode(bytes.length);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(bytes);
                }
            }
            int status = connection.getResponseCode();
            // Any status outside 200 to 299, such as 304 or 404, becomes an IOException and goes
            // down the failure path.
            if (status < 200 || status >= 300) {
                throw new IOException("HTTP " + status + " for " + method + " " + url);
            }
            handler.handleResponse(connection);
        } catch (Throwable error) {
            handler.handleFailure(error);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
