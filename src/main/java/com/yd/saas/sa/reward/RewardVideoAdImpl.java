/*
 * Base for rewarded video ads, with adType REWARD, built on AdSupplierManager. Each of the close,
 * skip, complete and reward callbacks first dispatches its named event and then calls the matching
 * listener method if a listener is set. Unlike the interstitial, didClose does not call destroy.
 */
package com.yd.saas.sa.reward;

import android.app.Activity;

import com.yd.saas.core.logging.Timber;
import com.yd.saas.sa.api.SAAdRewardVideo;
import com.yd.saas.sa.ensure.AdSupplierManager;
import com.yd.saas.sa.bean.AdItem;
import com.yd.saas.sa.bean.AdType;

/**
 * @Description: 激励视频实现基层
 */
public class RewardVideoAdImpl extends AdSupplierManager implements RewardVideoEvent {

    public SAAdRewardVideo.SARewardVideoListener listener;

    public RewardVideoAdImpl(Activity activity, String slotId) {
        super(activity, slotId);
        adType = AdType.REWARD;
    }

    @Override
    public void didClose(AdItem adItem) {
        dispatchEvent("aDidClosed", adItem);
        if (listener != null) { listener.onAdClose(); }
    }

    @Override
    public void didSkipVideo(AdItem adItem) {
        dispatchEvent("aVideoSkipped", adItem);
        if (listener != null) { listener.onVideoSkip(); }
    }

    @Override
    public void didCompleteVideo(AdItem adItem) {
        dispatchEvent("aVideoComplete", adItem);
        if (listener != null) { listener.onVideoComplete(); }
    }

    @Override
    public void didReward(AdItem adItem) {
        dispatchEvent("aAdReward", adItem);
        if (listener != null) { listener.onAdReward(); }
    }

    /**
     * Same order as the interstitial but without "a6". A Throwable stops the remaining dispatches
     * and is logged.
     */
    @Override
    public void reportEvents() {
        try {
            dispatchEvent("a1",this);
            dispatchEvent("a2",this);
            dispatchEvent("a3",this);
            dispatchEvent("a4",this);
            dispatchEvent("a0",this);
            dispatchEvent("a5",this);
            dispatchEvent("a7",this);
            dispatchEvent("a8",this);
        } catch (Throwable e) {
            Timber.e(e);
        }
    }
}
