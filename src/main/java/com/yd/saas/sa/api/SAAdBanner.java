/*
 * Contract of an SA banner ad: set the listener and refresh interval, load, then show or take its
 * view; doBiding reports the bid outcome.
 */
package com.yd.saas.sa.api;

import android.view.View;

import com.yd.saas.sa.base.SABaseADListener;

public interface SAAdBanner {
    void setADListener(SABannerListener listener);

    void setRefreshInterval(int seconds);

    void load();

    void show();

    View getBannerAdView();

    int getECPM();

    void doBiding(boolean isSuccess, int ecpm);

    void destroy();

    interface SABannerListener extends SABaseADListener {
    }
}
