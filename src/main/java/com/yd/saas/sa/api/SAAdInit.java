package com.yd.saas.sa.api;

import android.content.Context;

import com.yd.saas.core.api.InitCallback;
import com.yd.saas.core.bean.StarsAdsConfig;

/**
 * SDK start: init with the app's config, whether init succeeded, and the SDK version.
 */
public interface SAAdInit {
    void init(Context context, StarsAdsConfig adsConfig, InitCallback callback);

    boolean isInit();

    String getSDKVersion();
}
