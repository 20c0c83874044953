package com.yd.saas.sa.api;

import android.view.View;
import android.view.ViewGroup;

import com.yd.saas.sa.base.SABaseADListener;
import com.yd.saas.sa.base.SAVideoListener;
import com.yd.saas.sa.bean.SARenderAdBean;

public interface SAAdRender {
    void setADListener(SARenderListener listener);

    void setVideoListener(SAVideoListener listener);

    void load();

    SARenderAdBean getAdMaterial();

    View getMediaView();

    boolean isVideo();

    /**
     * Binds the ad to the caller's own layout: the container it sits in, whose taps are the ad's
     * clicks, and its close view, a tap on which closes and destroys the ad.
     */
    void bindView(ViewGroup container, View bareView);

    void show();

    int getECPM();

    void doBiding(boolean isSuccess, int ecpm);

    void destroy();

    interface SARenderListener extends SABaseADListener {
    }
}
