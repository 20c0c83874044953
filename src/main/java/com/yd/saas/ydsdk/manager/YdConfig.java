/*
 * Singleton that holds the debug flag and channel id and starts the SA SDK. setCustomMap must come
 * before init, because init reads "appSecret" from the map only at that moment, so a later change
 * to the map does not reach the config.
 */
package com.yd.saas.ydsdk.manager;

import android.content.Context;

import com.yd.saas.config.utils.LogcatUtil;
import com.yd.saas.core.api.InitCallback;
import com.yd.saas.core.api.PrivacyConfig;
import com.yd.saas.core.bean.StarsAdError;
import com.yd.saas.core.bean.StarsAdsConfig;
import com.yd.saas.sa.api.SAAdSDK;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's settings and init. The SA layer needs the app's secret, which the custom map carries
 * under "appSecret"; the app shares no app list.
 */
public class YdConfig {
    private static final YdConfig INSTANCE = new YdConfig();
    /**
     * Starts empty, so init without setCustomMap passes a null secret.
     */
    private Map<String, Object> customMap = new HashMap<>();
    private String channelId;
    private boolean debug;

    public static YdConfig getInstance() {
        return INSTANCE;
    }

    public void setCustomMap(Map<String, Object> customMap) {
        this.customMap = customMap;
    }

    public boolean isDebug() {
        return debug;
    }

    public void init(Context context, String appId, String channelId, boolean debug) {
        this.channelId = channelId;
        this.debug = debug;
        // A null app id, or one that is not a whole number such as "abc", becomes 0 instead of
        // making init fail.
        int id;
        try {
            id = Integer.parseInt(appId);
        } catch (NumberFormatException e) {
            id = 0;
        }
        Object secret = customMap.get("appSecret");
        // logEnabled follows the debug flag. The anonymous PrivacyConfig overrides none of its
        // methods.
        StarsAdsConfig config = new StarsAdsConfig.Builder()
                .appId(id)
                .appSecret(secret == null ? null : secret.toString())
                .privacyConfig(new PrivacyConfig() {
                })
                .logEnabled(debug)
                .build();
        // The outcome is only logged, so the caller learns nothing from init about success or
        // failure.
        SAAdSDK.init(context, config, new InitCallback() {
            @Override
            public void onSuccess() {
                LogcatUtil.d("YdSDK", "init success, channel " + YdConfig.this.channelId);
            }

            @Override
            public void onFail(StarsAdError error) {
                LogcatUtil.e("YdSDK", "init failed: " + error.getCode() + " " + error.getMsg());
            }
        });
    }
}
