/*
 * Handles the close button. Once the prompt has been dismissed, it reports onAdClose and finishes
 * the activity. Before that, it opens a detainment dialog that says how many seconds are left
 * until the reward.
 */
package com.yd.saas.reward.callback;

import android.content.Intent;
import android.view.View;

import com.yd.saas.open.widget.DetainmentDialog;
import com.yd.saas.open.widget.ad.reward.RewardActivity;

public class CloseClickListener implements View.OnClickListener {
    private final RewardActivity activity;

    public CloseClickListener(RewardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (activity.promptDismissed) {
            activity.sendCallback("onAdClose", null);
            activity.finish();
        } else {
            // The remaining seconds come from the prompt view when a close countdown exists, and
            // otherwise from the skip view.
            int remainder = (activity.hasCloseCountdown ? activity.promptView : activity.skipView).getRemainder();
            Intent detainDialog = new Intent(activity, DetainmentDialog.class);
            detainDialog.putExtra("message", "还有" + remainder + "秒就能获取奖励了,真的要退出吗?");
            activity.startActivityForResult(detainDialog, 1112);
        }
    }
}
