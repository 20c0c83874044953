/*
 * Interstitial callbacks: the base events plus close notification.
 */
package com.yd.saas.sa.interstitial;

import com.yd.saas.sa.base.BaseEvent;
import com.yd.saas.sa.bean.AdItem;

/**
 * @Description: 自定义event接口
 */
public interface InterstitialEvent extends BaseEvent {

    void didClose(AdItem adItem);

}
