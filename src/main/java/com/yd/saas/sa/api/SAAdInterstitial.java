/*
 * Contract of an SA interstitial ad: listener, load, show in a given activity, eCPM, bid outcome
 * and destroy.
 */
package com.yd.saas.sa.api;

import android.app.Activity;

import com.yd.saas.sa.base.SABaseADListener;

public interface SAAdInterstitial {
    void setADListener(SAInterstitialListener listener);

    void load();

    void show(Activity activity);

    int getECPM();

    void doBiding(boolean isSuccess, int ecpm);

    void destroy();

    interface SAInterstitialListener extends SABaseADListener {
    }
}
