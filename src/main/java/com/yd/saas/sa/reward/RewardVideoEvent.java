/*
 * Rewarded-video callbacks, added to the base events: close, video skip, video completion and
 * reward grant.
 */
package com.yd.saas.sa.reward;

import com.yd.saas.sa.base.BaseEvent;
import com.yd.saas.sa.bean.AdItem;

/**
 * @Description: 自定义event接口
 */
public interface RewardVideoEvent extends BaseEvent {

    void didClose(AdItem adItem);

    void didSkipVideo(AdItem adItem);

    void didCompleteVideo(AdItem adItem);

    void didReward(AdItem adItem);
}
