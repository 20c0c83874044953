/*
 * Loads an interstitial through the SDK ad manager on top of InterstitialAdBase. loadAd waits for
 * SDK init through SdkUtils.initAndLoadAd, then builds an AdSlot from the item's numeric slot id,
 * stamped with the request id. It passes this object as the load listener. On success the ad is
 * stored, given an InterstitialListener and reported with its eCPM. showAd later displays the ad
 * on the current activity, and destroyAd releases it. notifyBidResult returns the auction outcome
 * to the loaded ad.
 */
package com.yd.saas.sa.ad;

import android.app.Activity;

import com.yd.saas.core.bean.AdSlot;
import com.yd.saas.core.bean.BuriedDataBuilder;
import com.yd.saas.core.bean.StarsAdError;
import com.yd.saas.core.statistics.StatisticsImpl;
import com.yd.saas.open.api.StarsAdManage;
import com.yd.saas.open.api.interstitial.StarsInterstitialAd;
import com.yd.saas.sa.adbase.InterstitialAdBase;
import com.yd.saas.sa.bean.BidResult;
import com.yd.saas.sa.interstitial.InterstitialEvent;
import com.yd.saas.sa.util.SdkUtils;

import java.lang.ref.SoftReference;

public class InterstitialLoader extends InterstitialAdBase implements StarsAdManage.StarsInterstitialListener {
    public final InterstitialEvent listener;
    public StarsInterstitialAd interstitialAd;
    public AdSlot adSlot;

    public InterstitialLoader(SoftReference<Activity> context, InterstitialEvent event) {
        super(context, event);
        this.listener = event;
    }

    @Override
    public void notifyBidResult(boolean isWinner, BidResult result) {
        // The result is dropped if no ad has loaded yet.
        if (interstitialAd != null) {
            if (isWinner) {
                interstitialAd.bidingWin(String.valueOf(result.winPrice));
            } else {
                interstitialAd.bidingLoss(SdkUtils.intToCode(result.lossReason), String.valueOf(result.lossPrice));
            }
        }
    }

    @Override
    public void destroyAd() {
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
    }

    @Override
    public void loadAd() {
        SdkUtils.initAndLoadAd(this, new LoadCallback() {
            @Override
            public void onReady() {
                StarsAdManage starsAdManage = SdkUtils.getAdManager();
                adSlot = new AdSlot.Builder()
                        .slotId(SdkUtils.parseLongValue(adItem))
                        .build();
                // The same requestId also appears in this loader's statistics records.
                adSlot.setUuid(requestId);
                starsAdManage.loadInterstitialAD(adSlot,
                        getActivity(), InterstitialLoader.this);
            }

            @Override
            public void onError(String code, String msg) {
                notifyError(StarsAdError.parseErr(code, msg));
            }
        });

    }

    @Override
    public void showAd() {
        // Does nothing when called before a successful load.
        if (interstitialAd != null) {
            interstitialAd.showAd(getActivity());
        }
    }

    @Override
    public void onInterstitialLoadFail(StarsAdError starsAdError) {
        notifyError(StarsAdError.parseErr(starsAdError.getCode(), starsAdError.getMsg()));
    }

    @Override
    public void onInterstitialVideoCached(StarsInterstitialAd starsInterstitialAd) {

    }

    @Override
    public void onInterstitialLoadSuccess(StarsInterstitialAd ad) {
        this.interstitialAd = ad;
        // The listener is attached before the load is reported, so it is in place for any callback
        // that follows.
        ad.setInterstitialAdListener(new InterstitialListener(this));
        notifyLoadSuccess(ad.getECPM());
        // adSlot was assigned in onReady before the SDK load began, so it is set here.
        // adItem.slotId must parse as a long, or this throws after the success has already been
        // reported.
        StatisticsImpl.getInstance().sendBuriedData("interstitial_do_load_success",
                new BuriedDataBuilder(adSlot.getMid(),
                        Long.parseLong(adItem.slotId), requestId));
    }


}
