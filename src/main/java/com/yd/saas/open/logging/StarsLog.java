package com.yd.saas.open.logging;

import com.yd.saas.core.StarsCoreSdk;
import com.yd.saas.core.bean.ConfigBean;
import com.yd.saas.core.logging.Timber;
import com.yd.saas.core.logging.TimberImpl;
import com.yd.saas.sa.stu.runtimelog.LogTrees;
import com.yd.saas.sa.stu.runtimelog.RuntimeLogTree;

import java.io.File;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * The SDK's log. Lines of a slot go to the log file when the config asks for debug logs of that
 * slot (a slot without its own setting follows the app's setting).
 */
public class StarsLog {

    public static Map<Long, Boolean> slotDebugLog;
    public static ConfigBean.LogConfig logConfig;

    /**
     * Plants the trees the config asks for: logcat output when debug logs are on, and always the
     * runtime file tree (it keeps only hidden lines, in files of cacheLogSize KiB), then scans the
     * log folder: full files are uploaded, or all of them when the config says uploadNow.
     */
    public static void init(Map<Long, Boolean> slotDebug, ConfigBean.LogConfig config) {
        slotDebugLog = slotDebug;
        logConfig = config;
        Timber.uprootAll();
        RuntimeLogTree runtimeTree = new RuntimeLogTree();
        runtimeTree.logDir = new File(StarsCoreSdk.getInstance().getContext().getFilesDir(), "saas_s_log");
        runtimeTree.executor = Executors.newSingleThreadExecutor();
        if (config != null && config.getCacheLogSize() > 0) {
            RuntimeLogTree.MAX_LOG_SIZE = config.getCacheLogSize() * 1024;
        }
        if (config != null && config.isDebugLog()) {
            Timber.plant(runtimeTree, new LogTrees.DebugTree());
        } else {
            Timber.plant(runtimeTree);
        }
        runtimeTree.cleanOldFilesAsync(config != null && config.isUploadNow());
    }

    public static boolean isDebug(long slotId) {
        Boolean debug = slotDebugLog == null ? null : slotDebugLog.get(slotId);
        if (debug == null) {
            return logConfig != null && logConfig.isDebugLog();
        }
        return debug;
    }

    public static TimberImpl hiddenInPrint() {
        return Timber.hiddenInPrint();
    }

    public static void d(String message, Object... args) {
        Timber.d(message, args);
    }

    public static void d(long slotId, String message, Object... args) {
        Timber.isWriteFile(isDebug(slotId)).d("slotId:" + slotId + " " + message, args);
    }

    public static void i(long slotId, String message, Object... args) {
        Timber.isWriteFile(isDebug(slotId)).i("slotId:" + slotId + " " + message, args);
    }

    public static void w(Throwable t, String message, Object... args) {
        Timber.w(t, message, args);
    }

    public static void w(long slotId, String message, Object... args) {
        Timber.isWriteFile(isDebug(slotId)).w("slotId:" + slotId + " " + message, args);
    }

    public static void w(long slotId, Throwable t) {
        Timber.isWriteFile(isDebug(slotId)).w(t, "slotId:" + slotId);
    }

    public static void w(long slotId, Throwable t, String message, Object... args) {
        Timber.isWriteFile(isDebug(slotId)).w(t, "slotId:" + slotId + " " + message, args);
    }

    public static void e(String message, Object... args) {
        Timber.e(message, args);
    }

    public static void e(Throwable t) {
        Timber.e(t);
    }

    public static void e(Throwable t, String message, Object... args) {
        Timber.e(t, message, args);
    }
}
