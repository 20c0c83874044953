/*
 * Wraps a RewardVideoAdImpl behind SAAdRewardVideo, passes each lifecycle call through and reads
 * eCPM from the delegate's field.
 */
package com.yd.saas.sa.adapter;

import android.app.Activity;

import com.yd.saas.sa.api.SAAdRewardVideo;
import com.yd.saas.sa.reward.RewardVideoAdImpl;

public class RewardVideoAd implements SAAdRewardVideo {

    public final RewardVideoAdImpl delegate;

    public RewardVideoAd(Activity activity, String slot_id) {
        delegate = new RewardVideoAdImpl(activity, slot_id);
    }

    @Override
    public void load() {
        delegate.load();
    }

    @Override
    public void setADListener(SARewardVideoListener listener) {
        delegate.listener = listener;
        // The same listener fills both delegate listener fields.
        delegate.adListener = listener;
    }

    @Override
    public void show(Activity activity) {
        // The activity reaches the delegate before show(), so the ad is shown with the activity
        // given here.
        delegate.setActivity(activity);
        delegate.show();
    }

    @Override
    public int getECPM() {
        return delegate.ecpm;
    }

    @Override
    public void destroy() {
        delegate.destroy();
    }

    @Override
    public void doBiding(boolean isSuccess, int ecpm) {
        delegate.doBiding(isSuccess, ecpm);
    }

}
