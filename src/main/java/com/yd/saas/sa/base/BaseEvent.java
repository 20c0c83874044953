/*
 * Callback contract through which an ad source reports load success, failure, exposure and click
 * for an AdItem, and exposes its supplier item.
 */
package com.yd.saas.sa.base;

import com.yd.saas.core.bean.StarsAdError;
import com.yd.saas.sa.bean.AdItem;

/**
 * @Description: 广告事件回调接口
 */
public interface BaseEvent {
    void aDidSucceed(AdItem adItem);

    void aDidFailed(StarsAdError error, AdItem adItem);

    void aDidExposure(AdItem adItem);

    void aDidClicked(AdItem adItem);

    AdItem getSupplierInf();
}
