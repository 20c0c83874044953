/*
 * Handles the SDK config response. On code 0 it decrypts the data with the app secret when the
 * response is flagged encrypted, parses it into a ConfigBean and publishes the media id and slot
 * configs into static fields. It then sets up logging per slot, registers the activity lifecycle
 * dispatcher, flags init as successful and calls back. A non-zero code reports the server's
 * message, a network failure reports a network error, and any exception while processing reports a
 * generic init error.
 */
package com.yd.saas.sa.stc.banner;

import android.app.Application;
import android.content.Context;

import com.google.gson.Gson;
import com.yd.saas.core.CoreConstant;
import com.yd.saas.core.StarsCoreSdk;
import com.yd.saas.core.api.InitCallback;
import com.yd.saas.core.bean.ConfigBean;
import com.yd.saas.core.bean.StarsAdError;
import com.yd.saas.core.http.impl.JsonObjectResponseHandler;
import com.yd.saas.core.util.DeviceInfoImpl;
import com.yd.saas.core.util.ResourcesUtils;
import com.yd.saas.open.logging.StarsLog;
import com.yd.saas.sa.stc.download.ActivityLifecycleDispatcher;

import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONObject;

public class ConfigResponseHandler extends JsonObjectResponseHandler {

    public final InitCallback callback;
    public final Context context;

    public ConfigResponseHandler(Context context, InitCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onFailure(Throwable error) {
        StarsLog.e(error);
        callback.onFail(new StarsAdError("10002", context.getString(ResourcesUtils.getStringId(context, "saas_s_init_network_error"))));
    }

    @Override
    public void onSuccess(JSONObject response) {
        try {
            // The org.json getters throw JSONException on missing or mistyped keys, and the catch
            // below turns that into the 10001 error.
            int code = response.getInt("code");
            if (code == 0) {
                boolean encrypted = response.getBoolean("encrypted");
                String dataStr = response.getString("data");
                if (encrypted) {
                    dataStr = AdUtils.decrypt(dataStr, CoreConstant.APP_SECRET);
                }

                ConfigBean configBean = new Gson().fromJson(dataStr, ConfigBean.class);
                CoreConstant.MEDIA_ID = configBean.getAppConfig().getMediaId();
                // Stored before the loop below, which iterates it to build the per-slot debug map.
                SdkInitializer.slotConfigs = configBean.getSlotConfig();

                List<String> list = configBean.getAppConfig().getAppList();
                // An empty app list leaves the device info's important-app list as it was.
                if (!list.isEmpty()) {
                    DeviceInfoImpl.getInstance().setImportantAppList(list.toArray(new String[0]));
                }

                ConfigBean.LogConfig logConfig = configBean.getAppConfig().getLogConfig();

                // Keyed by slot id in slot config order. A repeated slot id keeps its first
                // position but takes the last debug flag seen.
                LinkedHashMap<Long, Boolean> map = new LinkedHashMap<>();
                for (ConfigBean.SlotConfigBean slotConfigBean : SdkInitializer.slotConfigs) {
                    map.put(slotConfigBean.getSlotId(), slotConfigBean.isDebugLog());
                }
                StarsCoreSdk.getInstance().setLogConfig(logConfig);
                StarsLog.init(map, logConfig);
                ActivityLifecycleDispatcher dispatcher = ActivityLifecycleDispatcher.getInstance();
                Application application = (Application) context.getApplicationContext();
                // Lifecycle dispatching starts only after a successful config, so banner lifecycle
                // handling depends on init having completed.
                application.registerActivityLifecycleCallbacks(dispatcher);
                // Set near the end, so initSuccess stays false if any earlier step throws.
                SdkInitializer.setInitSuccess(true);
                StarsLog.d("sdk init success");
                callback.onSuccess();
            } else {
                callback.onFail(new StarsAdError(code, response.getString("message")));
            }
        } catch (Exception e) {
            StarsLog.e(e);
            callback.onFail(new StarsAdError("10001", context.getString(ResourcesUtils.getStringId(context, "saas_s_init_exception"))));
        }
    }
}
