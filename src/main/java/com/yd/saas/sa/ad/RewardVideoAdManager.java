/*
 * Loads and shows a rewarded video ad through the ad SDK for one ad item. loadAd runs SDK setup.
 * When setup is ready, it builds an AdSlot from the item's slot id and request id and asks the
 * SDK's ad manager to load, with this object as listener. On load success the ad is stored, a
 * RewardAdEventListener is attached, success is reported with its eCPM and a statistics event is
 * sent. showAd, bid results and destroy act only on a loaded ad.
 */
package com.yd.saas.sa.ad;

import android.app.Activity;

import com.yd.saas.core.bean.AdSlot;
import com.yd.saas.core.bean.BuriedDataBuilder;
import com.yd.saas.core.bean.StarsAdError;
import com.yd.saas.core.statistics.StatisticsImpl;
import com.yd.saas.open.api.StarsAdManage;
import com.yd.saas.open.api.reward.StarsRewardVideoAd;
import com.yd.saas.sa.adbase.RewardVideoAdBase;
import com.yd.saas.sa.bean.BidResult;
import com.yd.saas.sa.reward.RewardVideoEvent;
import com.yd.saas.sa.util.SdkUtils;

import java.lang.ref.SoftReference;

public class RewardVideoAdManager extends RewardVideoAdBase implements StarsAdManage.StarsRewardVideoListener {
    /**
     * Null until onRewardVideoLoadSuccess; showAd, destroyAd and notifyBidResult do nothing while
     * it is null.
     */
    public StarsRewardVideoAd rewardVideoAd;
    /**
     * Copied from requestId once setup is ready; it tags the slot and the statistics events.
     */
    public String uuid;
    public AdSlot adSlot;
    /**
     * The same event passed to the base class, kept typed so the listener can call its close,
     * reward, completion and skip callbacks.
     */
    public final RewardVideoEvent callback;

    public RewardVideoAdManager(SoftReference<Activity> softReference, RewardVideoEvent iEvent) {
        super(softReference, iEvent);
        callback = iEvent;
    }

    /**
     * Does nothing until an ad has loaded. A win reports winPrice; a loss reports the mapped
     * loss reason and the winning price as strings.
     */
    @Override
    public void notifyBidResult(boolean isWin, BidResult bidResult) {
        if (rewardVideoAd != null) {
            if (isWin) {
                rewardVideoAd.bidingWin(String.valueOf(bidResult.winPrice));
            } else {
                rewardVideoAd.bidingLoss(SdkUtils.intToCode(bidResult.lossReason), String.valueOf(bidResult.lossPrice));
            }
        }
    }

    @Override
    public void destroyAd() {
        if (rewardVideoAd != null) {
            rewardVideoAd.destroy();
        }
    }

    @Override
    public void loadAd() {
        SdkUtils.initAndLoadAd(this, new LoadCallback() {
            @Override
            public void onReady() {
                // Set before the request so the slot and the later listener events share this id.
                uuid = requestId;
                StarsAdManage adManager = SdkUtils.getAdManager();
                adSlot = new AdSlot.Builder().slotId(SdkUtils.parseLongValue(adItem)).build();
                adSlot.setUuid(uuid);
                // The result arrives at onRewardVideoLoadSuccess or onRewardVideoLoadFail on this
                // manager.
                adManager.loadRewardVideoAd(adSlot, getActivity(), RewardVideoAdManager.this);
            }

            @Override
            public void onError(String code, String msg) {
                notifyError(StarsAdError.parseErr(code, msg));
            }
        });
    }

    @Override
    public void showAd() {
        if (rewardVideoAd != null) {
            // Shows the ad in the activity the base class returns from getActivity; nothing
            // happens before load.
            rewardVideoAd.showAd(getActivity());
        }
    }

    @Override
    public void onRewardVideoLoadSuccess(StarsRewardVideoAd starsRewardVideoAd) {
        this.rewardVideoAd = starsRewardVideoAd;
        // The listener receives the ad itself so it can read the eCPM when the show happens.
        starsRewardVideoAd.setRewardAdListener(new RewardAdEventListener(this, starsRewardVideoAd));
        notifyLoadSuccess(rewardVideoAd.getECPM());
        // adSlot is non-null here because onReady builds it before requesting the ad.
        StatisticsImpl.getInstance().sendBuriedData("reward_video_do_load_success", new BuriedDataBuilder(adSlot.getMid(), Long.parseLong(adItem.slotId), uuid));

    }

    @Override
    public void onRewardVideoCached(StarsRewardVideoAd starsRewardVideoAd) {


    }

    @Override
    public void onRewardVideoLoadFail(StarsAdError starsAdError) {
        notifyError(StarsAdError.parseErr(starsAdError.getCode(), starsAdError.getMsg()));
    }
}
