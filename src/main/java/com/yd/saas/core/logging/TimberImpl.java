/*
 * Fans each log call out to the planted LogTree list. Every level-specific method funnels into
 * log(priority, t, message, args), which takes and clears the thread's pending tag, formats the
 * message, appends any stack trace and drops calls that leave nothing to print. The tree list is
 * copy-on-write, so planting or uprooting from another thread does not disturb a loop already
 * running, and write is volatile so every thread sees the latest setting.
 */
package com.yd.saas.core.logging;

import android.util.Log;

import com.yd.saas.sa.stu.runtimelog.LogTrees;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Sends each message to every planted tree. tag(...) names the next message only; the file write
 * flag set by isWrite(...) stays until changed.
 */
public class TimberImpl {

    private static final TimberImpl INSTANCE = new TimberImpl();

    private final List<LogTrees.LogTree> trees = new CopyOnWriteArrayList<>();
    /**
     * Per-thread, so a tag set on one thread is never consumed by another thread's message.
     */
    private final ThreadLocal<String> explicitTag = new ThreadLocal<>();
    private volatile boolean write;

    public static TimberImpl getInstance() {
        return INSTANCE;
    }

    public void plant(LogTrees.LogTree... trees) {
        this.trees.addAll(Arrays.asList(trees));
    }

    public void plant(LogTrees.LogTree tree) {
        trees.add(tree);
    }

    public void uprootAll() {
        trees.clear();
    }

    public TimberImpl tag(String tag) {
        explicitTag.set(tag);
        return this;
    }

    public TimberImpl isWrite(boolean write) {
        this.write = write;
        return this;
    }

    public void v(String message, Object... args) {
        log(Log.VERBOSE, null, message, args);
    }

    public void v(Throwable t) {
        log(Log.VERBOSE, t, null);
    }

    public void v(Throwable t, String message, Object... args) {
        log(Log.VERBOSE, t, message, args);
    }

    public void d(String message, Object... args) {
        log(Log.DEBUG, null, message, args);
    }

    public void d(Throwable t) {
        log(Log.DEBUG, t, null);
    }

    public void d(Throwable t, String message, Object... args) {
        log(Log.DEBUG, t, message, args);
    }

    public void i(String message, Object... args) {
        log(Log.INFO, null, message, args);
    }

    public void i(Throwable t) {
        log(Log.INFO, t, null);
    }

    public void i(Throwable t, String message, Object... args) {
        log(Log.INFO, t, message, args);
    }

    public void w(String message, Object... args) {
        log(Log.WARN, null, message, args);
    }

    public void w(Throwable t) {
        log(Log.WARN, t, null);
    }

    public void w(Throwable t, String message, Object... args) {
        log(Log.WARN, t, message, args);
    }

    public void e(String message, Object... args) {
        log(Log.ERROR, null, message, args);
    }

    public void e(Throwable t) {
        log(Log.ERROR, t, null);
    }

    public void e(Throwable t, String message, Object... args) {
        log(Log.ERROR, t, message, args);
    }

    public void wtf(String message, Object... args) {
        log(Log.ASSERT, null, message, args);
    }

    public void wtf(Throwable t) {
        log(Log.ASSERT, t, null);
    }

    public void wtf(Throwable t, String message, Object... args) {
        log(Log.ASSERT, t, message, args);
    }

    public void log(int priority, String message, Object... args) {
        log(priority, null, message, args);
    }

    public void log(int priority, Throwable t) {
        log(priority, t, null);
    }

    public void log(int priority, Throwable t, String message, Object... args) {
        String tag = explicitTag.get();
        // The tag is cleared before anything else, so a message dropped further down still uses it
        // up.
        explicitTag.remove();
        if (tag == null) {
            tag = Timber.TAG;
        }
        String text = message;
        if (text != null && args != null && args.length > 0) {
            try {
                // A format error, such as too few args for the pattern, keeps the raw message
                // instead of losing it.
                text = String.format(text, args);
            } catch (Exception ignore) {
            }
        }
        if (t != null) {
            String trace = Log.getStackTraceString(t);
            // With no message the trace alone becomes the text; otherwise the trace follows on a
            // new line.
            text = text == null || text.isEmpty() ? trace : text + "\n" + trace;
        }
        // An empty message with no throwable logs nothing.
        if (text == null || text.isEmpty()) {
            return;
        }
        // Marked hidden when the tag is Timber.ONLY_US or the write flag is on; each tree decides
        // what hidden means.
        Boolean hidden = Timber.ONLY_US.equals(tag) || write;
        for (LogTrees.LogTree tree : trees) {
            tree.log(priority, tag, hidden, text, t);
        }
    }
}
