package com.yd.saas.reward.callback;

import android.view.View;

import com.yd.saas.open.widget.ad.reward.RewardActivity;

/**
 * A tap on any click area of the reward page counts as an ad click of type 0.
 */
public class RewardClickListener implements View.OnClickListener {
    private final RewardActivity activity;

    public RewardClickListener(RewardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        RewardActivity.performClick(activity, 0);
    }
}
