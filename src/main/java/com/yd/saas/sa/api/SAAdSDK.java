package com.yd.saas.sa.api;

import android.content.Context;

import com.yd.saas.core.api.InitCallback;
import com.yd.saas.core.bean.StarsAdsConfig;
import com.yd.saas.sa.adapter.SdkInitializer;

/**
 * Brief: 广告sdk对外接口全部定义在这
 */
public class SAAdSDK {
    private static SAAdInit sdk;

    static {
        // Every static method delegates to the single InstanceHolder instance, bound once when this class
        // is first loaded.
        sdk = SdkInitializer.InstanceHolder.instance;
    }

    /**
     * sdk初始化
     */
    public static void init(Context context, StarsAdsConfig adsConfig, InitCallback initCallback) {
        sdk.init(context, adsConfig, initCallback);
    }

    /**
     * SDK是否初次化过
     *
     * @return true 表示已经初始化
     */
    public static boolean isInit() {
        return sdk.isInit();
    }

    public static String getSDKVersion() {
        return sdk.getSDKVersion();
    }

}
