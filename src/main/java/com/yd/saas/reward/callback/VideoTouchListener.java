/*
 * Records where a touch goes down and where it comes up, storing both points in the activity's
 * shared coordinate fields.
 */
package com.yd.saas.reward.callback;

import android.view.MotionEvent;
import android.view.View;

import com.yd.saas.open.widget.ad.reward.RewardActivity;

public class VideoTouchListener implements View.OnTouchListener {
    private final RewardActivity activity;

    public VideoTouchListener(RewardActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            activity.downX = event.getX();
            activity.downY = event.getY();
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            activity.upX = event.getX();
            activity.upY = event.getY();
        }
        // Returning false leaves the event unconsumed, so the view's own click listener still
        // fires.
        return false;
    }
}
