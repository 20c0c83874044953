package com.yd.saas.core.http.impl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * Saves the response body to a file. With append set and part of the file on disk, the request
 * asks for the rest (Range) and appends when the server answers 206; otherwise the file is
 * written anew. Sizes in onProgress count this response only. maxBuffer is the read buffer size
 * (0 for the default).
 */
public class FileResponseHandler extends ResponseHandler {

    private final File file;
    private final boolean append;
    private final int maxBuffer;

    public FileResponseHandler(File file, boolean append, int maxBuffer) {
        this.file = file;
        this.append = append;
        this.maxBuffer = maxBuffer;
    }

    public void onStart() {
    }

    public void onProgress(long curSize, long totalSize) {
    }

    public void onSuccess(File file) {
    }

    public void onFailure(Throwable error, File file) {
    }

    public void onFinish() {
    }

    @Override
    void prepare(HttpURLConnection connection) {
        deliver(this::onStart);
        if (append && file.length() > 0) {
            connection.setRequestProperty("Range", "bytes=" + file.length() + "-");
        }
    }

    @Override
    void handleResponse(HttpURLConnection connection) throws Exception {
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        boolean resume = connection.getResponseCode() == HttpURLConnection.HTTP_PARTIAL;
        final long total = connection.getContentLength();
        byte[] buffer = new byte[maxBuffer > 0 ? maxBuffer : 8192];
        long done = 0;
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file, resume)) {
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                done += n;
                final long cur = done;
                deliver(() -> onProgress(cur, total));
            }
        }
        deliver(() -> onSuccess(file));
        deliver(this::onFinish);
    }

    @Override
    void handleFailure(Throwable error) {
        deliver(() -> onFailure(error, file));
        deliver(this::onFinish);
    }
}
