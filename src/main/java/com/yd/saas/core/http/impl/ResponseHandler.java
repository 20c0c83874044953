package com.yd.saas.core.http.impl;

import android.os.Handler;
import android.os.Looper;

import com.yd.saas.core.logging.Timber;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

/**
 * Common base of the response handlers. Callbacks run on the looper of the thread that made the
 * handler; a handler made on a thread without a looper gets them on the request thread.
 */
public abstract class ResponseHandler {

    private final Handler handler;

    protected ResponseHandler() {
        Looper looper = Looper.myLooper();
        handler = looper != null ? new Handler(looper) : null;
    }

    final void deliver(Runnable callback) {
        if (handler != null) {
            handler.post(callback);
        } else {
            try {
                callback.run();
            } catch (Throwable e) {
                Timber.w(e);
            }
        }
    }

    /**
     * Headers this handler needs on its request.
     */
    void prepare(HttpURLConnection connection) {
    }

    /**
     * Reads the answer of a request that got a 2xx status, on the request thread.
     */
    abstract void handleResponse(HttpURLConnection connection) throws Exception;

    abstract void handleFailure(Throwable error);

    public static String readText(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
