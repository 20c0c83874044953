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
        activity.downX = downX;
        activity.downY = downY;
        activity.upX = upX;
        activity.upY = upY;
        RewardActivity.performClick(activity, 1);
    }
}
