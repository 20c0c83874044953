package com.yd.saas.sa.stu.appinfo;

import android.text.TextUtils;

import com.yd.saas.core.http.impl.HttpClientFactory;
import com.yd.saas.core.http.impl.ResponseHandler;
import com.yd.saas.core.logging.Timber;
import com.yd.saas.core.statistics.StatisticsImpl;
import com.yd.saas.sa.stu.tracking.CrashLogUploadHandler;

import java.io.File;
import java.io.FileInputStream;
import java.net.URL;

public class LogUtils {

    /**
     * True when the code that called into StatisticsImpl belongs to the SDK (a class under
     * com.yd.saas), so the host app cannot send reports through it.
     */
    public static boolean isCalledFromSdk() {
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        for (StackTraceElement element : stack) {
            String name = element.getClassName();
            if (name.equals(Thread.class.getName()) || name.equals(LogUtils.class.getName())
                    || name.equals(StatisticsImpl.class.getName()) || name.startsWith(StatisticsImpl.class.getName() + "$")) {
                continue;
            }
            return name.startsWith("com.yd.saas.");
        }
        return false;
    }

    /**
     * The URL without its query: reports keep the address, not its parameters.
     */
    public static String simplifyUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        int query = url.indexOf('?');
        return query >= 0 ? url.substring(0, query) : url;
    }

    /**
     * POSTs a log file's text to the tracker (kind "runtime" or "crash"); the file is deleted
     * once the tracker has it.
     */
    public static void uploadLogFile(File file, String kind) {
        try {
            String content = ResponseHandler.readText(new FileInputStream(file));
            URL url = new URL("https", "tracker.example", "/tracking/log?type=" + kind + "&name=" + file.getName());
            HttpClientFactory.getAsyncClient().post(url.toString(), content,
                    new CrashLogUploadHandler(file));
        } catch (Throwable e) {
            Timber.w(e);
        }
    }
}
