/*
 * Validates the init arguments, prepares the core SDK and local caches, then asynchronously
 * fetches the SDK config, whose reply is handled by ConfigResponseHandler. Each validation failure
 * and setup exception ends in callback.onFail followed by a return, so the config request is sent
 * only when every check and local setup step succeeds. Success is signalled later from the
 * response handler, which fills the static slotConfigs and initSuccess fields that isInitSuccess
 * reads. The class also hands out the ad manager singleton.
 */
package com.yd.saas.sa.stc.banner;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.yd.saas.core.CoreConstant;
import com.yd.saas.core.StarsCoreSdk;
import com.yd.saas.core.api.InitCallback;
import com.yd.saas.core.bean.ConfigBean;
import com.yd.saas.core.bean.SDKInfo;
import com.yd.saas.core.bean.StarsAdError;
import com.yd.saas.core.bean.StarsAdsConfig;
import com.yd.saas.core.db.impl.DataHelperFactory;
import com.yd.saas.core.http.impl.HttpClientFactory;
import com.yd.saas.core.http.impl.IHttpClient;
import com.yd.saas.core.statistics.StatisticsImpl;
import com.yd.saas.core.util.DeviceInfoImpl;
import com.yd.saas.core.util.NetworkUtils;
import com.yd.saas.core.util.ResourcesUtils;
import com.yd.saas.open.api.StarsAdManage;
import com.yd.saas.open.api.StarsInitializer;
import com.yd.saas.open.logging.StarsLog;
import com.yd.saas.sa.stc.download.EventTracker;
import com.yd.saas.sa.stc.download.ResourceFileCache;

import java.io.File;
import java.net.URL;
import java.util.List;

import org.json.JSONObject;

public class SdkInitializer implements StarsInitializer {
    /**
     * The instance is created when GlobalHolder is first accessed, through JVM class
     * initialization.
     */
    public static final class GlobalHolder {
        public static final SdkInitializer INSTANCE = new SdkInitializer();
    }

    /**
     * Static state shared with ConfigResponseHandler, which sets these after a successful config
     * response. initSuccess stays false until then.
     */
    public static boolean initSuccess;
    public static List<ConfigBean.SlotConfigBean> slotConfigs;

    /**
     * Returns the value it was given, so a caller can assign and test in one expression.
     */
    public static boolean setInitSuccess(boolean initSuccess) {
        SdkInitializer.initSuccess = initSuccess;
        return initSuccess;
    }

    @Override
    public StarsAdManage getAdManager() {
        return AdManagerImpl.InstanceHolder.INSTANCE;
    }

    @Override
    public void init(Context context, StarsAdsConfig config, InitCallback callback) {
        // Checked first because the later error messages are looked up as string resources through
        // the context. With a null context only fixed text can be sent.
        if (context == null) {
            callback.onFail(new StarsAdError("9912", "context is null"));
            return;
        }
        if (config == null) {
            callback.onFail(new StarsAdError("9912", context.getString(ResourcesUtils.getStringId(context, "saas_s_init_config_param_error"))));
            return;
        }
        // An app id of 0 counts as missing.
        if (config.getAppId() == 0) {
            callback.onFail(new StarsAdError("10003", context.getString(ResourcesUtils.getStringId(context, "saas_s_init_app_id_param_error"))));
            return;
        }
        if (TextUtils.isEmpty(config.getAppSecret())) {
            callback.onFail(new StarsAdError("10003", context.getString(ResourcesUtils.getStringId(context, "saas_s_init_app_secret_param_error"))));
            return;
        }

        if (config.getConfig() == null) {
            callback.onFail(new StarsAdError("10003", context.getString(ResourcesUtils.getStringId(context, "saas_s_init_privacy_param_error"))));
            return;
        }

        try {
            SDKInfo sdkInfo = new SDKInfo("1.3.02", 1302);
            StarsCoreSdk.getInstance().init(context.getApplicationContext(), sdkInfo, config);

            // Queued events are resent and statistics are tracked only when a network is available
            // at init time.
            if (NetworkUtils.isNetworkAvailable()) {
                EventTracker.resendCachedEvents();
                StatisticsImpl.getInstance().trackEvent();
            }

            long currentTime = System.currentTimeMillis();
            // Cache cleanup runs at most once per 24 hours of init calls: 24*60*60*1000 =
            // 86,400,000 ms. With no stored last_time the default 0 makes the difference the whole
            // current epoch time, so the first init always cleans up.
            if (currentTime - context.getSharedPreferences("saas_s_shared_prefs", 0).getLong("last_time", 0L) > (24 * 60 * 60 * 1000)) {
                ResourceFileCache fileCache = ResourceFileCache.getInstance();
                File cacheDir = new File(context.getCacheDir() + File.separator + "com.yd.saas.opensdk");
                if (cacheDir.exists()) {
                    File[] files = cacheDir.listFiles();
                    if (files != null) {
                        for (File file : files) {
                            fileCache.deleteFile(file);
                        }
                    }
                }
                // After each cache entry is handed to the file cache for deletion, the directory
                // layout is recreated.
                ResourceFileCache.getInstance().createDirs();
                SharedPreferences.Editor editor = context.getSharedPreferences("saas_s_shared_prefs", 0).edit();
                // The timestamp is recorded only if cleanup finished, since an exception above
                // jumps straight to the catch.
                editor.putLong("last_time", currentTime);
                editor.apply();
            }

            DataHelperFactory.getInstance().updateAdBid();
        } catch (Exception e) {
            // Any setup failure aborts init before the config request is made.
            callback.onFail(new StarsAdError("10001", e.toString()));
            return;
        }

        IHttpClient httpClient = HttpClientFactory.getAsyncClient();
        httpClient.addConfigHeader();
        // The app id is sent both as the clientId header and in the request body.
        httpClient.addHeader("clientId", String.valueOf(config.getAppId()));

        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("app_id", config.getAppId());
            jsonObject.put("sdk_version", "v1.3.02");
            jsonObject.put("os", DeviceInfoImpl.getInstance().getOs());
            jsonObject.put("os_version", DeviceInfoImpl.getInstance().getOsv());
            jsonObject.put("device_type", DeviceInfoImpl.getInstance().getDevice_type());
            jsonObject.put("device_brand", DeviceInfoImpl.getInstance().getBrand());
            String m0r = DeviceInfoImpl.getInstance().getM0r();
            String m1r = DeviceInfoImpl.getInstance().getM1r();
            String m2r = DeviceInfoImpl.getInstance().getM2r();
            // Device id preference is m2r, then m0r, then m1r, with device_id_type 4, 2 or 3
            // respectively. When both m2r and m0r are empty, m1r is used as it is.
            if (!TextUtils.isEmpty(m2r)) {
                jsonObject.put("device_id", m2r);
                jsonObject.put("device_id_type", 4);
            } else if (!TextUtils.isEmpty(m0r)) {
                jsonObject.put("device_id", m0r);
                jsonObject.put("device_id_type", 2);
            } else {
                jsonObject.put("device_id", m1r);
                jsonObject.put("device_id_type", 3);
            }
            jsonObject.put("app_package_name", DeviceInfoImpl.getInstance().getPackageName());
            jsonObject.put("app_version", DeviceInfoImpl.getInstance().getAppVersion());

            // The body is encrypted with the same constant that ConfigResponseHandler uses to
            // decrypt an encrypted response.
            String content = AdUtils.encrypt(jsonObject.toString(), CoreConstant.APP_SECRET);

            URL url = new URL("https", "host.example", "/sdk_config/v3/config");

            // The request is asynchronous: init returns before the config arrives, and the
            // callback is then invoked from ConfigResponseHandler.
            httpClient.post(url.toString(), content, new ConfigResponseHandler(context, callback));
        } catch (Exception e) {
            StarsLog.e(e);
            callback.onFail(new StarsAdError("10001", context.getString(ResourcesUtils.getStringId(context, "saas_s_init_exception"))));
        }
    }

    @Override
    public boolean isInitSuccess() {
        return initSuccess;
    }
}
