/*
 * Builds a dark rounded pill in code, holding a seconds label, a separator and a skip part that
 * stays hidden until the countdown starts. The inner Timer posts itself to the main thread once a
 * second, decrements the remaining seconds and redraws the label; at zero it marks itself finished
 * and tells the listener. The Timer is created from downTime at the first start, so setDownTime
 * must come before startCountdown. After that, pauseCountdown and startCountdown stop and continue
 * the same Timer. release cancels the timer for good and drops the listener.
 */
package com.yd.saas.open.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Countdown pill: "[time][afterTimer] | [skip text] ›". setDownTime sets the seconds,
 * startCountdown starts or resumes the count, and the callback hears the start, the skip button
 * being shown and the end.
 */
public class StarsSkipView extends LinearLayout {
    public TextView timeView;
    public TextView closeButton;
    public LinearLayout skipButton;
    public TextView skipTextView;
    public TextView skipIconView;
    public Timer timer;
    private SkipListener callback;
    /**
     * Suffix appended after the number in the time label, e.g. 5 with "s" shows "5s".
     */
    private String afterTimer = "s";
    private int downTime;

    public StarsSkipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        float density = getResources().getDisplayMetrics().density;
        int padH = (int) (10 * density), padV = (int) (4 * density);
        setPadding(padH, padV, padH, padV);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0x99000000);
        bg.setCornerRadius(14 * density);
        setBackground(bg);
        timeView = text(context, "");
        closeButton = text(context, " | ");
        skipButton = new LinearLayout(context);
        skipButton.setGravity(Gravity.CENTER_VERTICAL);
        skipButton.setVisibility(GONE);
        skipTextView = text(context, "");
        skipIconView = text(context, " ›");
        skipButton.addView(skipTextView);
        skipButton.addView(skipIconView);
        addView(timeView);
        addView(closeButton);
        addView(skipButton);
    }

    private static TextView text(Context context, String s) {
        TextView tv = new TextView(context);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        tv.setText(s);
        return tv;
    }

    public void setSkipText(String text) {
        skipTextView.setText(text);
    }

    public void setAfterTimer(String text) {
        afterTimer = text;
        // This redraws with the stored total, not the live remainder, so calling it mid-count
        // shows downTime until the next tick.
        showTime(downTime);
    }

    public void setCallback(SkipListener callback) {
        this.callback = callback;
    }

    /** Seconds to count down; a running count is dropped. */
    public void setDownTime(int seconds) {
        // Cancelling marks the old Timer finished and removes its pending tick, so it cannot fire
        // after being replaced.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        downTime = seconds;
        showTime(seconds);
    }

    private void showTime(int seconds) {
        timeView.setText(seconds + afterTimer);
    }

    /** Starts the count, or resumes it after pauseCountdown. */
    public void startCountdown() {
        // On the first start this creates the Timer from downTime, reveals the skip part and fires
        // both start callbacks, once per Timer.
        if (timer == null) {
            timer = new Timer(downTime);
            skipButton.setVisibility(VISIBLE);
            if (callback != null) {
                callback.onCountdownStart();
                callback.onSkipShown();
            }
            timer.resume();
        } else if (!timer.finished) {
            timer.resume();
        }
    }

    public void pauseCountdown() {
        if (timer != null) {
            timer.pause();
        }
    }

    /** Seconds left: the full time before the start, 0 once finished. */
    public int getRemainder() {
        return timer == null ? downTime : timer.remainder;
    }

    public void release() {
        if (timer != null) {
            // The Timer is kept rather than nulled, and it is now finished, so a later
            // startCountdown does nothing.
            timer.cancel();
        }
        callback = null;
    }

    /** One-second ticks on the main thread. */
    public final class Timer implements Runnable {
        /**
         * The handler is bound to the main looper, so ticks and the label updates they make run on
         * the UI thread.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());
        public boolean finished;
        private boolean running;
        private int remainder;

        Timer(int seconds) {
            remainder = seconds;
        }

        /**
         * The first tick comes a full second later. With 0 or negative seconds left, it ticks at
         * once so the count can finish.
         */
        public void resume() {
            if (finished || running) {
                return;
            }
            running = true;
            if (remainder <= 0) {
                handler.post(this);
            } else {
                handler.postDelayed(this, 1000);
            }
        }

        /**
         * This only removes the pending tick; remainder keeps its value, so a resumed count waits
         * a full second again before the next decrement.
         */
        public void pause() {
            running = false;
            handler.removeCallbacks(this);
        }

        void cancel() {
            pause();
            finished = true;
        }

        @Override
        public void run() {
            // Ignores a tick that arrives after pause has cleared running.
            if (!running) {
                return;
            }
            // E.g. starting from 3, the ticks show 2, 1 and 0, and the last one ends the count
            // about three seconds after the start.
            if (remainder > 0) {
                remainder--;
            }
            showTime(remainder);
            if (remainder > 0) {
                handler.postDelayed(this, 1000);
                return;
            }
            running = false;
            finished = true;
            if (callback != null) {
                callback.onCountdownEnd();
            }
        }
    }

    /**
     * Only onCountdownEnd must be implemented; the start and skip-shown hooks default to doing
     * nothing.
     */
    public interface SkipListener {
        default void onCountdownStart() {
        }

        default void onSkipShown() {
        }

        void onCountdownEnd();
    }
}
