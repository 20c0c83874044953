package com.yd.saas.reward.callback;

import android.view.View;

import com.yd.saas.open.widget.StarsSkipView;
import com.yd.saas.open.widget.ad.reward.RewardActivity;

/**
 * Listener of the "s后可领取奖励" prompt. When its countdown ends the reward is granted and the
 * prompt goes away, so a close from then on needs no confirmation.
 */
public class RewardSkipListener implements StarsSkipView.SkipListener {
    private final RewardActivity activity;

    public RewardSkipListener(RewardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCountdownEnd() {
        activity.promptView.setVisibility(View.GONE);
        activity.sendCallback("onRewardArrived", "true");
        RewardActivity.setPromptDismissed(activity, true);
    }
}
