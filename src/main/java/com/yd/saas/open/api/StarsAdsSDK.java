/*
 * The three static calls share the state of that single initializer. isInit and getAdManager
 * answer from whatever init set up there.
 */
package com.yd.saas.open.api;

import android.content.Context;

import com.yd.saas.core.api.InitCallback;
import com.yd.saas.core.bean.StarsAdsConfig;
import com.yd.saas.sa.stc.banner.SdkInitializer;

/**
 * Static entry of the SDK: every call goes to the one SdkInitializer.
 */
public class StarsAdsSDK {

    public static void init(Context context, StarsAdsConfig config, InitCallback callback) {
        SdkInitializer.GlobalHolder.INSTANCE.init(context, config, callback);
    }

    public static boolean isInit() {
        return SdkInitializer.GlobalHolder.INSTANCE.isInitSuccess();
    }

    public static StarsAdManage getAdManager() {
        return SdkInitializer.GlobalHolder.INSTANCE.getAdManager();
    }
}
