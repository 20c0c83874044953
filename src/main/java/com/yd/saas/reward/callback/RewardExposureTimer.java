package com.yd.saas.reward.callback;

import com.yd.saas.open.logging.StarsLog;
import com.yd.saas.open.widget.ad.reward.RewardActivity;
import com.yd.saas.sa.stc.download.CountdownTimer;

/**
 * The 3 s exposure timer started by reportShow. When it runs out the page drops it, so a later
 * show starts a fresh one.
 */
public class RewardExposureTimer extends CountdownTimer {
    private final RewardActivity activity;

    public RewardExposureTimer(RewardActivity activity, long millis) {
        super(millis);
        this.activity = activity;
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        StarsLog.d(activity.slotId, "reward exposure 3s");
        if (activity.timer == this) {
            activity.timer = null;
        }
    }
}
