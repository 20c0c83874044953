/*
 * Static facade that forwards every logging call to the object returned by
 * TimberImpl.getInstance(), so callers never hold that instance themselves. Trees are registered
 * through plant and removed with uprootAll, while tag, hiddenInPrint and isWriteFile return that
 * TimberImpl so one log call can be chained onto it. The e methods call isWrite(true) before
 * logging, while the other levels pass straight through. Two helpers turn a StarsAdError into a
 * single error or warning line.
 */
package com.yd.saas.core.logging;

import com.yd.saas.core.StarsCoreSdk;
import com.yd.saas.core.bean.StarsAdError;
import com.yd.saas.sa.stu.runtimelog.LogTrees;

public class Timber {
    public static final String TAG = "Timber";

    /**
     * Tag applied by hiddenInPrint; this class only passes it on.
     */
    public static final String ONLY_US = "only_us";

    public static final String RUNTIME = "runtime";


    public static final String CRASH = "crash";

    /**
     * Plants the given trees, then in debug mode adds one DebugTree after them; the debug flag is
     * read from StarsCoreSdk at call time, so turning it on after this call does not add the tree.
     */
    public static void plant(LogTrees.LogTree... trees) {
        TimberImpl.getInstance().plant(trees);
        //Debug下单独添加
        if (StarsCoreSdk.getInstance().isDebug()) {
            // With a single argument, Java picks the non-varargs plant(LogTree) overload before
            // trying varargs, so this goes straight to TimberImpl and does not recurse into this
            // method.
            plant(new LogTrees.DebugTree());
        }
    }

    public static void plant(LogTrees.LogTree tree) {
        TimberImpl.getInstance().plant(tree);
    }

    public static void uprootAll() {
        TimberImpl.getInstance().uprootAll();
    }

    public static TimberImpl tag(String tag) {
        return TimberImpl.getInstance().tag(tag);
    }

    public static TimberImpl hiddenInPrint() {
        return TimberImpl.getInstance().tag(ONLY_US);
    }

    public static TimberImpl isWriteFile(boolean isWrite) {
        return TimberImpl.getInstance().isWrite(isWrite);
    }

    public static void v(String message, Object... args) {
        TimberImpl.getInstance().v(message, args);
    }

    public static void v(Throwable t) {
        TimberImpl.getInstance().v(t);
    }

    public static void v(Throwable t, String message, Object... args) {
        TimberImpl.getInstance().v(t, message, args);
    }

    public static void d(String message, Object... args) {
        TimberImpl.getInstance().d(message, args);
    }

    public static void d(Throwable t) {
        TimberImpl.getInstance().d(t);
    }

    public static void d(Throwable t, String message, Object... args) {
        TimberImpl.getInstance().d(t, message, args);
    }

    public static void i(String message, Object... args) {
        TimberImpl.getInstance().i(message, args);
    }

    public static void i(Throwable t) {
        TimberImpl.getInstance().i(t);
    }

    public static void i(Throwable t, String message, Object... args) {
        TimberImpl.getInstance().i(t, message, args);
    }

    public static void w(String message, Object... args) {
        TimberImpl.getInstance().w(message, args);
    }

    public static void w(Throwable t) {
        TimberImpl.getInstance().w(t);
    }

    public static void w(Throwable t, String message, Object... args) {
        TimberImpl.getInstance().w(t, message, args);
    }

    public static void e(String message, Object... args) {
        // Every e overload calls isWrite(true) before logging, so errors always go out with that
        // flag on, whether or not the caller asked for it.
        TimberImpl.getInstance().isWrite(true).e(message, args);
    }

    public static void e(Throwable t) {
        TimberImpl.getInstance().isWrite(true).e(t);
    }

    public static void e(Throwable t, String message, Object... args) {
        TimberImpl.getInstance().isWrite(true).e(t, message, args);
    }

    public static void wtf(String message, Object... args) {
        TimberImpl.getInstance().wtf(message, args);
    }

    public static void wtf(Throwable t) {
        TimberImpl.getInstance().wtf(t);
    }

    public static void wtf(Throwable t, String message, Object... args) {
        TimberImpl.getInstance().wtf(t, message, args);
    }

    public static void log(int priority, String message, Object... args) {
        TimberImpl.getInstance().log(priority, message, args);
    }

    public static void log(int priority, Throwable t) {
        TimberImpl.getInstance().log(priority, t);
    }

    public static void log(int priority, Throwable t, String message, Object... args) {
        TimberImpl.getInstance().log(priority, t, message, args);
    }

    /**
     * Logs one error line built from msg and the error, keeping the error's exception as the
     * throwable when present; for msg "load failed", code 1001 and message "timeout" the line
     * reads "load failed, code:1001,message:timeout". A null error logs msg alone.
     */
    public static void e(StarsAdError starsAdError, String msg) {
        if (starsAdError != null) {
            if (starsAdError.getException() != null) {
                Timber.isWriteFile(true).e(starsAdError.getException(), msg + ", code:" + starsAdError.getCode() + ",message:" + starsAdError.getMsg());
            } else {
                Timber.isWriteFile(true).e(msg + ", code:" + starsAdError.getCode() + ",message:" + starsAdError.getMsg());
            }
        } else {
            Timber.isWriteFile(true).e(msg);
        }
    }


    /**
     * Builds the message the same way as the error helper above, but at warning level and without
     * calling isWriteFile(true).
     */
    public static void w(StarsAdError starsAdError, String msg) {
        if (starsAdError != null) {
            if (starsAdError.getException() != null) {
                Timber.w(starsAdError.getException(), msg + ", code:" + starsAdError.getCode() + ",message:" + starsAdError.getMsg());
            } else {
                Timber.w(msg + ", code:" + starsAdError.getCode() + ",message:" + starsAdError.getMsg());
            }
        } else {
            Timber.w(msg);
        }
    }


}
