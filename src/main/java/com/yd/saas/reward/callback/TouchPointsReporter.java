package com.yd.saas.reward.callback;

import com.yd.saas.open.widget.ad.reward.RewardActivity;
import com.yd.saas.sa.stc.gesture.SlideTouchListener;

/**
 * A finished slide is reported as a click of type 1 with the slide's start and end points.
 */
public class TouchPointsReporter implements SlideTouchListener.SlideListener {
    private final RewardActivity activity;

    public TouchPointsReporter(RewardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSlide(float downX, float downY, float upX, float upY) {
        // The DOWN point goes into touchX/touchY and the UP point into touchStartX/touchStartY, as
        // in VideoTouchListener.
        activity.touchX = downX;
        activity.touchY = downY;
        activity.touchStartX = upX;
        activity.touchStartY = upY;
        RewardActivity.performClick(activity, 1);
    }
}
