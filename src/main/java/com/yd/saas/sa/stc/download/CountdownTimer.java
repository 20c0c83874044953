/*
 * Counts down against the elapsedRealtime clock rather than by counting ticks, so a late handler
 * run does not stretch the total. While stopped, remaining holds the time left; while running,
 * endTime holds the deadline. pause turns endTime back into remaining, and start does the reverse.
 */
package com.yd.saas.sa.stc.download;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * A pausable countdown on the main thread: onTick about once a second with the time left, then
 * onFinish. reset stops it for good.
 */
public abstract class CountdownTimer {
    public static final long INTERVAL = 1000L;

    public final Handler handler = new Handler(Looper.getMainLooper());
    public long remaining;
    public long endTime;
    public boolean running;

    public final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            long left = endTime - SystemClock.elapsedRealtime();
            if (left <= 0) {
                running = false;
                remaining = 0;
                onFinish();
                return;
            }
            onTick(left);
            // The last wait is cut to the time left. For example, 2500 ms gives ticks at 2500,
            // 1500 and 500, then onFinish after a 500 ms wait.
            handler.postDelayed(this, Math.min(INTERVAL, left));
        }
    };

    public CountdownTimer(long millisInFuture) {
        remaining = millisInFuture;
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    public void start() {
        if (running) {
            return;
        }
        running = true;
        endTime = SystemClock.elapsedRealtime() + remaining;
        handler.post(tick);
    }

    public void pause() {
        if (running) {
            running = false;
            handler.removeCallbacks(tick);
            remaining = Math.max(0, endTime - SystemClock.elapsedRealtime());
        }
    }

    public void resume() {
        // Does nothing after reset or finish, because both leave remaining at 0.
        if (!running && remaining > 0) {
            start();
        }
    }

    public void reset() {
        running = false;
        remaining = 0;
        handler.removeCallbacks(tick);
    }
}
