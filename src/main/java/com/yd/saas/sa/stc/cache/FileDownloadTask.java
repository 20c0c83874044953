/*
 * Downloads one URL into a local resource cache and reports whether the cached file is in place.
 * call() picks the destination file from ResourceFileCache by download type and returns early when
 * that file already exists. Otherwise it streams the HTTP body into a separate file in the cache's
 * temp directory, then renames that file onto the destination once the whole body is read. The
 * finally block closes the streams and the connection and deletes any leftover temp file, so a
 * failed or interrupted download leaves no partial file under the destination name.
 */
package com.yd.saas.sa.stc.cache;

import android.text.TextUtils;

import com.yd.saas.open.logging.StarsLog;
import com.yd.saas.sa.stc.download.ResourceFileCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

public class FileDownloadTask implements Callable<Boolean> {
    public final String url;
    public final int downloadType;

    public FileDownloadTask(String url, int downloadType) {
        this.url = url;
        this.downloadType = downloadType;
    }

    @Override
    public Boolean call() {
        Boolean success = false;
        InputStream input = null;
        FileOutputStream out = null;
        HttpURLConnection conn = null;
        File cacheFile = null;
        File tempFile;
        try {
            if (TextUtils.isEmpty(url)) {
                return false;
            }
            // Types 1001, 1002 and 1003 select the image, video and icon files. Any other value
            // throws, and the catch below turns that into a logged false result.
            if (downloadType == 1001) {
                tempFile = ResourceFileCache.getInstance().getImageFile(url);
            } else if (downloadType == 1002) {
                tempFile = ResourceFileCache.getInstance().getVideoFile(url);
            } else if (downloadType == 1003) {
                tempFile = ResourceFileCache.getInstance().getIconFile(url);
            } else {
                throw new RuntimeException("输入了错误的下载类型");
            }
            if (tempFile.exists()) {
                return true;
            }
            // The name hashes the current time together with the URL, so repeated calls for one
            // URL usually get different temp files.
            cacheFile = new File(ResourceFileCache.getInstance().tempDir, ResourceFileCache.getInstance().digestHex(System.currentTimeMillis() + url, "MD5"));
            URL urlConnection = new URL(url);
            conn = (HttpURLConnection) urlConnection.openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setRequestMethod("GET");
            conn.connect();
            int responseCode = conn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                //视频如果大于30M不再缓存
                if (downloadType == 1002 && conn.getContentLength() > 30 * 1024 * 1024) {
                    return false;
                }
                input = conn.getInputStream();
                out = new FileOutputStream(cacheFile);
                byte[] buffer = new byte[1024];
                int length;
                while ((length = input.read(buffer)) != -1) {
                    // Checked once per read of up to 1024 bytes, so interrupting the thread stops
                    // the loop and the catch returns false.
                    if (Thread.currentThread().isInterrupted()) {
                        throw new InterruptedException("Download task was cancelled.");
                    }
                    out.write(buffer, 0, length);
                }
                success = cacheFile.renameTo(tempFile);
            }
        } catch (Exception e) {
            StarsLog.e(e);
            success = false;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    StarsLog.e(e);
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    StarsLog.e(e);
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
            if (cacheFile != null && cacheFile.exists()) {
                cacheFile.delete(); // 确保任务被取消时或发生异常时删除临时文件
            }
        }
        return success;
    }
}
