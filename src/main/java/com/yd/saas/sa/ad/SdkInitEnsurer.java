package com.yd.saas.sa.ad;

import com.yd.saas.core.bean.StarsAdsConfig;
import com.yd.saas.open.api.StarsAdsSDK;
import com.yd.saas.sa.base.BaseEnsureListener;
import com.yd.saas.sa.ensure.AdLoader;

/**
 * Starts SDK init when ensure() runs. The uuid given here is passed to SdkInitCallback, which
 * treats it as appId.
 */
public class SdkInitEnsurer implements BaseEnsureListener {
    public final AdLoader presenter;
    public final StarsAdsConfig config;
    public final LoadCallback callback;
    public final String uuid;

    public SdkInitEnsurer(AdLoader presenter, StarsAdsConfig cfg, LoadCallback callback, String uuid ) {
        this.presenter = presenter;
        this.config = cfg;
        this.callback = callback;
        this.uuid = uuid;
    }

    @Override
    public void ensure() {
        // The activity is read from the loader at ensure time, not at construction.
        StarsAdsSDK.init(presenter.getActivity(), config, new SdkInitCallback(callback,uuid));
    }

}
