/*
 * Process-wide holder of SDK start-up state in one eagerly created instance. init stores the
 * context, SDK info, privacy config and debug flag, writes the app id and secret into
 * CoreConstant, and creates the DataHelperFactory instance. Before init, the getters return null,
 * false or an empty version.
 */
package com.yd.saas.core;

import android.content.Context;

import com.yd.saas.core.api.PrivacyConfig;
import com.yd.saas.core.bean.ConfigBean;
import com.yd.saas.core.bean.SDKInfo;
import com.yd.saas.core.bean.StarsAdsConfig;
import com.yd.saas.core.db.impl.DataHelperFactory;

/**
 * Keeps what the SDK was started with: the app context, the privacy config, the debug flag and
 * the SDK version; opens the cache database.
 */
public class StarsCoreSdk {

    private static final StarsCoreSdk INSTANCE = new StarsCoreSdk();

    private Context context;
    private PrivacyConfig privacyConfig;
    private boolean debug;
    private SDKInfo sdkInfo;
    private ConfigBean.LogConfig logConfig;

    public static StarsCoreSdk getInstance() {
        return INSTANCE;
    }

    public void init(Context context, SDKInfo sdkInfo, StarsAdsConfig config) {
        this.context = context;
        this.sdkInfo = sdkInfo;
        this.privacyConfig = config.getConfig();
        this.debug = config.isLogEnabled();
        // The app id is kept as text, whatever type the config gives it.
        CoreConstant.APP_ID = String.valueOf(config.getAppId());
        CoreConstant.APP_SECRET = config.getAppSecret();
        // Called only for its side effect; the returned instance is not kept.
        DataHelperFactory.getInstance();
    }

    public Context getContext() {
        return context;
    }

    public PrivacyConfig getPrivacyConfig() {
        return privacyConfig;
    }

    public boolean isDebug() {
        return debug;
    }

    public void setLogConfig(ConfigBean.LogConfig logConfig) {
        this.logConfig = logConfig;
    }

    public String getCurrentSDKVersion() {
        // Empty string when init has not run.
        return sdkInfo != null ? sdkInfo.getVersionName() : "";
    }
}
