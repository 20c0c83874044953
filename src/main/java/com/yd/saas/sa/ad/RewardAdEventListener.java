/*
 * Relays a rewarded video ad's show, close, click, error, reward, completion and skip events to
 * its RewardVideoAdManager and the RewardVideoEvent it holds. Show, close and click also send a
 * statistics event keyed by the manager's slot mid, slot id and request uuid. Show and click pass
 * through the manager's notify methods. Close, reward, completion and skip call the event directly
 * and are dropped when it is null.
 */
package com.yd.saas.sa.ad;

import com.yd.saas.core.bean.BuriedDataBuilder;
import com.yd.saas.core.bean.StarsAdError;
import com.yd.saas.core.statistics.StatisticsImpl;
import com.yd.saas.open.api.reward.StarsRewardVideoAd;
import com.yd.saas.open.logging.StarsLog;

public class RewardAdEventListener implements StarsRewardVideoAd.RewardAdListener {

    public final RewardVideoAdManager owner;
    /**
     * The ad this listener is attached to; its eCPM is read when the show is reported.
     */
    public final StarsRewardVideoAd rewardAd;

    public RewardAdEventListener(RewardVideoAdManager rewardVideoAdManager, StarsRewardVideoAd rewardVideoAd) {
        owner = rewardVideoAdManager;
        rewardAd = rewardVideoAd;
    }

    @Override
    public void onAdShow() {
        StatisticsImpl.getInstance().sendBuriedData("reward_video_do_show_callback", new BuriedDataBuilder(owner.adSlot.getMid(), Long.parseLong(owner.adItem.slotId), owner.uuid));
        owner.notifyShow(rewardAd.getECPM());

    }

    @Override
    public void onAdClose() {
        /*
         * 当业务方点击关闭按钮的时候回调
         *
         * */
        StatisticsImpl.getInstance().sendBuriedData("reward_video_do_close_callback", new BuriedDataBuilder(owner.adSlot.getMid(), Long.parseLong(owner.adItem.slotId), owner.uuid));
        if (owner.callback != null) {
            owner.callback.didClose(owner.adItem);
        }

    }

    @Override
    public void onAdClick() {
        StatisticsImpl.getInstance().sendBuriedData("reward_video_do_click_callback", new BuriedDataBuilder(owner.adSlot.getMid(), Long.parseLong(owner.adItem.slotId), owner.uuid));
        owner.notifyClick();
    }

    @Override
    public void onVideoError() {
        /**
         * 当业务方层面视频播放出错的时候回调
         */
        StarsLog.i(Long.parseLong(owner.adItem.slotId), owner.logTag + "onVideoError");
        // onVideoError receives no SDK code, so the fixed code 9904 is reported with the callback
        // name as its message.
        owner.notifyError(StarsAdError.parseErr("9904", "onVideoError"));
    }

    @Override
    public void onRewardArrived(boolean isRewardValid) {
        // A reward is forwarded only when the SDK marks it valid; an invalid reward is dropped
        // without any report.
        if (owner.callback != null && isRewardValid) {
            owner.callback.didReward(owner.adItem);
        }
    }

    @Override
    public void onVideoComplete() {
        /*视频播放完毕的时候回调*/
        StarsLog.i(Long.parseLong(owner.adItem.slotId), owner.logTag + "[CX] onVideoComplete");
        if (owner.callback != null) {
            owner.callback.didCompleteVideo(owner.adItem);
        }

    }

    @Override
    public void onAdSkip() {
        // Skip sends no statistics event, unlike show, close and click.
        if (owner.callback != null) {
            owner.callback.didSkipVideo(owner.adItem);
        }
    }
}
