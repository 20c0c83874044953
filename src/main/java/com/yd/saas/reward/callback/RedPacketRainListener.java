/*
 * Turns a tap on a falling red packet into an ad click. It stores the tap point as both the down
 * and the up coordinates, so the tap has no travel, and then runs the activity's click handling
 * with 0.
 */
package com.yd.saas.reward.callback;

import com.yd.saas.open.widget.ad.reward.RewardActivity;
import com.yd.saas.open.widget.redpack.StarsRedPacketRainView;
import com.yd.saas.sa.stc.redpacket.RedPacketPoint;

public class RedPacketRainListener implements StarsRedPacketRainView.OnRedPacketClickListener {
    private final RewardActivity activity;

    public RedPacketRainListener(RewardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRedPacketClick(RedPacketPoint point, float x, float y) {
        activity.downX = x;
        activity.upX = x;
        activity.downY = y;
        activity.upY = y;
        RewardActivity.performClick(activity, 0);
    }
}
