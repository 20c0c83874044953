/*
 * Contract of an SA reward video ad shown in a given activity; its listener adds skip, completion
 * and reward callbacks to the base ones.
 */
package com.yd.saas.sa.api;

import android.app.Activity;

import com.yd.saas.sa.base.SABaseADListener;

public interface SAAdRewardVideo {
    void setADListener(SARewardVideoListener listener);

    void load();

    void show(Activity activity);

    int getECPM();

    void doBiding(boolean isSuccess, int ecpm);

    void destroy();

    interface SARewardVideoListener extends SABaseADListener {
        void onVideoSkip();

        void onVideoComplete();

        void onAdReward();
    }
}
