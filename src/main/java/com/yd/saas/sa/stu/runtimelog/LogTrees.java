package com.yd.saas.sa.stu.runtimelog;

import android.util.Log;

import com.yd.saas.core.logging.Timber;

/**
 * The log outputs that Timber sends each message to.
 */
public class LogTrees {

    public abstract static class LogTree {
        /**
         * hidden: the message is for the SDK's own log files (tagged Timber.ONLY_US, or sent
         * with the file write flag on).
         */
        public abstract void log(int priority, String tag, Boolean hidden, String message, Throwable t);
    }

    /**
     * Prints to logcat, except messages tagged Timber.ONLY_US (hidden in print).
     */
    public static class DebugTree extends LogTree {
        @Override
        public void log(int priority, String tag, Boolean hidden, String message, Throwable t) {
            if (Timber.ONLY_US.equals(tag)) {
                return;
            }
            Log.println(priority, tag, message);
        }
    }
}
