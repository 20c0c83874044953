/*
 * The contract for setting up the SDK: init with a config and a callback, then isInitSuccess and
 * getAdManager report the result.
 */
package com.yd.saas.open.api;

import android.content.Context;

import com.yd.saas.core.api.InitCallback;
import com.yd.saas.core.bean.StarsAdsConfig;

public interface StarsInitializer {

    void init(Context context, StarsAdsConfig config, InitCallback callback);

    StarsAdManage getAdManager();

    boolean isInitSuccess();
}
