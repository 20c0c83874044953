package com.yd.saas.reward.callback;

import android.view.MotionEvent;
import android.view.View;

import com.yd.saas.open.widget.ad.reward.RewardActivity;

/**
 * Records tap positions for later click handling. It never consumes the event.
 */
public class VideoTouchListener implements View.OnTouchListener {
    private final RewardActivity activity;

    public VideoTouchListener(RewardActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // The DOWN position goes into touchX/touchY and the UP position into
        // touchStartX/touchStartY. Readers of these fields rely on that pairing.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            activity.touchX = event.getX();
            activity.touchY = event.getY();
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            activity.touchStartX = event.getX();
            activity.touchStartY = event.getY();
        }
        // Returning false lets the click listeners still receive the event.
        return false;
    }
}
