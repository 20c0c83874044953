/*
 * Handles the configuration HTTP response and reports the result to one InitCallback. A request
 * failure, a nonzero response code or any exception while handling the body ends in
 * callback.onFail, so only a fully parsed response reaches onSuccess. On success it fills shared
 * static state: media and app ids in CoreConstant, per-key supplier lists in
 * SdkInitializer.suppliersBySlot, debug flags and log settings in SdkUtils, and the log config in
 * StarsCoreSdk. It then marks the SDK initialized.
 */
package com.yd.saas.sa.adapter;

import com.yd.saas.core.CoreConstant;
import com.yd.saas.core.StarsCoreSdk;
import com.yd.saas.core.api.InitCallback;
import com.yd.saas.core.bean.ConfigBean;
import com.yd.saas.core.bean.StarsAdError;
import com.yd.saas.core.http.impl.JsonObjectResponseHandler;
import com.yd.saas.core.logging.Timber;
import com.yd.saas.sa.bean.ClickTrack;
import com.yd.saas.sa.util.SdkUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigResponseHandler extends JsonObjectResponseHandler {
    public final InitCallback callback;

    public ConfigResponseHandler(InitCallback callback){
        this.callback = callback;
    }

    @Override
    public void onFailure(Throwable error) {
        Timber.e(error);
        // A failure before any body is handled maps to the fixed code 9900.
        callback.onFail(new StarsAdError("9900","初始化失败,请检查参数和设备网络情况并校准时间"));
    }

    @Override
    public void onSuccess(JSONObject response) {
        try {
            int code = response.getInt("code");
            // Only code 0 counts as success; any other code goes to the callback together with the
            // server's message.
            if (code == 0) {
                boolean en = response.getBoolean("encrypted");
                String data = response.getString("data");
                // When encrypted is true, the data string is AES-decrypted with the app secret
                // from SdkInitializer.adsConfig, which must already be set when this response
                // arrives.
                if(en){
                    data = SdkUtils.aesDecrypt(data,SdkInitializer.adsConfig.getAppSecret());
                }
                Timber.hiddenInPrint().d(data);
                JSONObject jo = new JSONObject(data);
                JSONObject app_config = jo.getJSONObject("app_config");
                CoreConstant.MEDIA_ID = app_config.getInt("media_id");
                // The numeric id is stored in string form, e.g. 1024 becomes "1024".
                CoreConstant.APP_ID = String.valueOf(app_config.getInt("id"));
                JSONObject log_config = app_config.getJSONObject("log_config");
                boolean debugLog = log_config.getBoolean("debug_log");
                boolean uploadNow = log_config.getBoolean("upload_now");
                int cacheLogSize = log_config.getInt("cache_log_size");
                ConfigBean.LogConfig logConfig = new ConfigBean.LogConfig();
                logConfig.setDebugLog(debugLog);
                logConfig.setUploadNow(uploadNow);
                logConfig.setCacheLogSize(cacheLogSize);
                JSONArray third_config = jo.getJSONArray("third_config");
                // The shared map is replaced with a new one, not cleared, and keeps the key order
                // of third_config.
                SdkInitializer.suppliersBySlot = new LinkedHashMap<>();
                LinkedHashMap<String,Boolean> flags = new LinkedHashMap<>();
                // Each third_config element is an object in which every key maps to an array of
                // supplier entries. For example, {"k":[a,b]} puts a two-item list under "k", and
                // the same key in a later element replaces the earlier list.
                for (int i = 0; i < third_config.length(); i++) {
                    JSONObject jj = third_config.getJSONObject(i);
                    final Iterator<String> keys = jj.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        JSONArray array = jj.getJSONArray(key);
                        ArrayList<ClickTrack> clickTracks = new ArrayList<>();
                        for (int j = 0; j < array.length(); j++) {
                            ClickTrack clickTrack = new ClickTrack();
                            JSONObject js = array.getJSONObject(j);

                            String third_slot_id = js.getString("third_slot_id");
                            boolean third_debug = js.getBoolean("debug_log");

                            // remaining fields are read only to validate the entry
                            js.getLong("slot_id");
                            // type holds platform.
                            clickTrack.slotId = js.getString("third_slot_id");
                            clickTrack.appId = js.getString("third_app_id");
                            clickTrack.appKey = js.getString("third_app_key");
                            js.getString("media_slot_key");
                            clickTrack.type = js.getInt("platform");
                            js.getInt("slot_type");
                            js.getBoolean("head_bidding");
                            js.getBoolean("is_bottom");
                            js.getInt("sort_price");
                            js.getInt("imp_freq_by_day");
                            js.getInt("imp_freq_by_hour");
                            js.getInt("min_imp_interval");
                            js.getString("ext_data"); // 扩展字段

                            clickTracks.add(clickTrack);
                            // Flags are keyed by third slot id, so a repeated id keeps the debug
                            // flag of its last entry.
                            flags.put(third_slot_id,third_debug);
                        }
                        SdkInitializer.suppliersBySlot.put(key, clickTracks);
                    }
                }
                // The SDK is marked initialized only after every entry has parsed, and before the
                // log settings are published and the callback fires.
                SdkInitializer.setInitialized(true);
                StarsCoreSdk.getInstance().setLogConfig(logConfig);
                SdkUtils.debugLogFlags = flags;
                SdkUtils.logConfig = logConfig;
                callback.onSuccess();
            }else {
                callback.onFail(new StarsAdError(String.valueOf(response.getInt("code")),response.getString("message")));
            }
        } catch (Exception e) {
            // A missing key, a value of the wrong type, or an exception thrown by decryption or by
            // the callback lands here and fails with code 9900.
            Timber.e(e);
            callback.onFail(new StarsAdError("9900","初始化失败,请联系技术处理"));
        }


    }
}
