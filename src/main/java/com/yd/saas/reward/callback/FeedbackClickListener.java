/*
 * Opens a feedback dialog for the first ad in the activity's bid response, but only for bidding
 * ads; for any other ad the click does nothing.
 */
package com.yd.saas.reward.callback;

import android.view.View;

import com.yd.saas.open.widget.FeedbackDialog;
import com.yd.saas.open.widget.ad.reward.RewardActivity;
import com.yd.saas.sa.stc.banner.AdUtils;

public class FeedbackClickListener implements View.OnClickListener {
    private final RewardActivity activity;

    public FeedbackClickListener(RewardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (AdUtils.isBiddingAd(activity.bidBean)) {
            FeedbackDialog.showDialog(activity, activity.bidBean.getAds().get(0));
        }
    }
}
