/*
 * Starts the SDK from caller-supplied settings and then fetches the remote configuration. init
 * checks the callback, context and config fields in a fixed order and reports the first problem
 * through the callback with an error code. Once the checks pass, it copies the app id and secret
 * into the LoadConfig singleton, keeps the config in the static adsConfig and starts the core SDK.
 * It then builds a JSON description of the app and device and encrypts it with the app secret
 * through SdkUtils.aesEncryptHex. It posts the result asynchronously to a ConfigResponseHandler
 * that holds the caller's callback. The static fields are shared by every instance, so isInit
 * reads the same flag whichever instance is used.
 */
package com.yd.saas.sa.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.yd.saas.core.StarsCoreSdk;
import com.yd.saas.core.api.InitCallback;
import com.yd.saas.core.bean.SDKInfo;
import com.yd.saas.core.bean.StarsAdError;
import com.yd.saas.core.bean.StarsAdsConfig;
import com.yd.saas.core.http.impl.HttpClientFactory;
import com.yd.saas.core.http.impl.IHttpClient;
import com.yd.saas.core.logging.Timber;
import com.yd.saas.core.statistics.StatisticsImpl;
import com.yd.saas.core.util.DeviceInfoImpl;
import com.yd.saas.core.util.NetworkUtils;
import com.yd.saas.core.util.ResourcesUtils;
import com.yd.saas.sa.api.SAAdInit;
import com.yd.saas.sa.bean.ClickTrack;
import com.yd.saas.sa.loader.LoadConfig;
import com.yd.saas.sa.util.SdkUtils;

import java.net.URL;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONObject;

public class SdkInitializer implements SAAdInit {

    /**
     * Holds the config from the last init call that passed validation. The request-building steps
     * read the app id and secret from here, so it must be assigned before the request is built.
     */
    public static StarsAdsConfig adsConfig;

    public static boolean initialized;

    /**
     * Stores the flag that isInit reports and returns the stored value, so a caller can set it and
     * test it in one expression.
     */
    public static boolean setInitialized(boolean value) {
        initialized = value;
        return initialized;
    }

    public static LinkedHashMap<String, List<ClickTrack>> suppliersBySlot;

    @Override
    public String getSDKVersion() {
        return "1.3.02";
    }

    /**
     * Checks stop at the first failure. A null context or config gives 9912. A zero app id, an
     * empty secret or a null privacy config gives 10003. A failure while starting the core SDK
     * gives 10001. A failure while building or sending the request gives 9900.
     */
    @Override
    public void init(Context context, StarsAdsConfig config, InitCallback callback) {
        // With no callback there is nowhere to report a failure, so this case only logs and
        // returns.
        if (callback == null) {
            SdkUtils.logDebug("初始化失败为空,初始化回调为空");
            return;
        }
        if (context == null) {
            callback.onFail(new StarsAdError("9912", "上下文为空"));
            return;
        }
        if (config == null) {
            callback.onFail(new StarsAdError("9912", context.getString(ResourcesUtils.getStringId(context, "saas_s_init_config_param_error"))));
            return;
        }
        // An app id of zero counts as missing.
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
        // Any exception while storing the credentials or starting the core SDK fails with 10001
        // and returns before any network work.
        try {
            LoadConfig.Holder.INSTANCE.appId = String.valueOf(config.getAppId());
            LoadConfig.Holder.INSTANCE.appKey = config.getAppSecret();
            adsConfig = config;
            SDKInfo sdkInfo = new SDKInfo("1.3.02", 1302);
            // The core SDK receives the application context rather than the one passed in, along
            // with the same version string that getSDKVersion returns.
            StarsCoreSdk.getInstance().init(context.getApplicationContext(), sdkInfo, config);
        } catch (Exception e) {
            callback.onFail(new StarsAdError("10001", e.toString()));
            return;
        }
        if (NetworkUtils.isNetworkAvailable()) {
            StatisticsImpl.getInstance().trackPostEvent();
        }
        // Every request from this client carries the config headers plus a clientId header holding
        // the app id.
        IHttpClient client = HttpClientFactory.getAsyncClient();
        client.addConfigHeader();
        client.addHeader("clientId", String.valueOf(adsConfig.getAppId()));
        try {
            JSONObject root = new JSONObject();
            root.put("app_id", adsConfig.getAppId());
            root.put("sdk_version", "v" + StarsCoreSdk.getInstance().getCurrentSDKVersion());
            root.put("os", DeviceInfoImpl.getInstance().getOs());
            root.put("os_version", DeviceInfoImpl.getInstance().getOsv());

            // Only one of the three DeviceInfoImpl values is sent. If the first two are empty, the
            // getM1r value goes out with type 3 even when it is empty too.
            String imei = DeviceInfoImpl.getInstance().getM0r();
            String imei1 = DeviceInfoImpl.getInstance().getM1r();
            String oaid = DeviceInfoImpl.getInstance().getM2r();
            // Prefer the type-4 id, then type 2, then fall back to type 3
            if (!TextUtils.isEmpty(oaid)) {
                root.put("device_id", oaid);
                root.put("device_id_type", 4);
            } else {
                if (!TextUtils.isEmpty(imei)) {
                    root.put("device_id", imei);
                    root.put("device_id_type", 2);
                } else {
                    root.put("device_id", imei1);
                    root.put("device_id_type", 3);
                }
            }
            root.put("app_package_name", DeviceInfoImpl.getInstance().getPackageName());
            root.put("app_version", DeviceInfoImpl.getInstance().getAppVersion());

            // The body is a hex string of a random IV followed by the ciphertext. The app secret
            // is decoded from hex to form the AES key, so it must be 32, 48 or 64 hex characters.
            String json = SdkUtils.aesEncryptHex(root.toString(), adsConfig.getAppSecret());
            // The caller's callback travels with the response handler, so the result of init
            // reaches the caller only after this asynchronous post completes.
            client.post(new URL("https", "api.example", "/sdk_config/v3/third_config").toString(),
                    json,
                    new ConfigResponseHandler(callback));
        } catch (Exception e) {
            Timber.e(e);
            callback.onFail(new StarsAdError("9900", "初始化失败,请联系技术处理"));
        }
    }

    @Override
    public boolean isInit() {
        return initialized;
    }

    /**
     * The nested holder class creates the shared instance on its first access, through the JVM's
     * class initialization.
     */
    public static final class InstanceHolder {
        public static final SdkInitializer instance = new SdkInitializer();
    }
}
