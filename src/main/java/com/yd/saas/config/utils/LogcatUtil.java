package com.yd.saas.config.utils;

import android.util.Log;

import com.yd.saas.ydsdk.manager.YdConfig;

public class LogcatUtil {
    /** Debug lines are printed only when the SDK was initialised with debug on. */
    public static void d(String tag, String msg) {
        if (YdConfig.getInstance().isDebug()) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
