package com.yd.saas.sa.ad;

import com.yd.saas.core.bean.StarsAdsConfig;
import com.yd.saas.open.api.StarsAdsSDK;
import com.yd.saas.sa.base.BaseEnsureListener;
import com.yd.saas.sa.ensure.AdLoader;

/**
 * Starts SDK init when ensure() runs. The app id given here is passed to SdkInitCallback, which
 * stores it as the token.
 */
public class SdkInitEnsurer implements BaseEnsureListener {
    public final AdLoader loader;
    public final StarsAdsConfig config;
    public final LoadCallback callback;
    public final String appId;

    public SdkInitEnsurer(AdLoader loader, StarsAdsConfig cfg, LoadCallback callback, String appId ) {
        this.loader = loader;
        this.config = cfg;
        this.callback = callback;
        this.appId = appId;
    }

    @Override
    public void ensure() {
        // The activity is read from the loader at ensure time, not at construction.
        StarsAdsSDK.init(loader.getActivity(), config, new SdkInitCallback(callback,appId));
    }

}
