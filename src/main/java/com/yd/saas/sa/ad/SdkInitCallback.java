/*
 * Ends SDK setup. On success it hands onReady to SdkUtils.runOnMainThread and records the app id
 * as the shared config's token, with loading enabled. On failure it reports code 9916 with the
 * SDK's message, on the calling thread, and disables loading in the shared config.
 */
package com.yd.saas.sa.ad;

import com.yd.saas.core.api.InitCallback;
import com.yd.saas.core.bean.StarsAdError;
import com.yd.saas.sa.base.BaseEnsureListener;
import com.yd.saas.sa.loader.LoadConfig;
import com.yd.saas.sa.util.SdkUtils;

public class SdkInitCallback implements InitCallback {

    public final LoadCallback callback;
    public final String appId;

    public SdkInitCallback(LoadCallback callback,String appId) {
        this.callback = callback;
        this.appId = appId;
    }

    @Override
    public void onFail(StarsAdError error) {
        if (callback != null) {
            callback.onError("9916", error.getMsg());
        }
        LoadConfig.Holder.INSTANCE.enabled = false;
    }

    @Override
    public void onSuccess() {
        SdkUtils.runOnMainThread(new BaseEnsureListener() {
            @Override
            public void ensure() {
                if (callback != null) {
                    callback.onReady();
                }
            }
        });
        LoadConfig loadConfig = LoadConfig.Holder.INSTANCE;
        loadConfig.token = appId;
        loadConfig.enabled = true;
    }
}
