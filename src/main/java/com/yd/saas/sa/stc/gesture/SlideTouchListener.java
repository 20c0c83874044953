/*
 * Turns one touch gesture into at most one slide report. The down position is stored, and on up
 * the straight-line distance to it is compared with the threshold, which is converted from dp to
 * pixels.
 */
package com.yd.saas.sa.stc.gesture;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Reports a slide when a touch travels at least minDistance dp between down and up.
 */
public class SlideTouchListener implements View.OnTouchListener {
    private final int minDistance;
    private final SlideListener listener;
    private float downX, downY;

    public SlideTouchListener(int minDistance, SlideListener listener) {
        this.minDistance = minDistance;
        this.listener = listener;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Every action returns true, so the listener consumes the whole gesture and the view's own
        // click and scroll handling never sees it.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                float upX = event.getX(), upY = event.getY();
                // Converts dp to px with the screen density. For example, 50 dp at density 3 needs
                // 150 px.
                float min = minDistance * v.getResources().getDisplayMetrics().density;
                // The distance is measured as a straight line, so diagonal travel counts. A slide
                // exactly at the threshold fires.
                if (Math.hypot(upX - downX, upY - downY) >= min) {
                    listener.onSlide(downX, downY, upX, upY);
                }
                return true;
            default:
                return true;
        }
    }

    public interface SlideListener {
        void onSlide(float downX, float downY, float upX, float upY);
    }
}
