/*
 * A loaded interstitial ad, shown through showAd with or without an Activity. Bid results go in as
 * price strings, getECPM and isValid read its state, and the listener hears show, show error,
 * close and click.
 */
package com.yd.saas.open.api.interstitial;

import android.app.Activity;

import com.yd.saas.core.bean.StarsAdError;

public interface StarsInterstitialAd {

    void showAd();

    void showAd(Activity activity);

    void setInterstitialAdListener(InterstitialAdListener listener);

    void bidingWin(String price);

    void bidingLoss(String reason, String price);

    int getECPM();

    boolean isValid();

    void destroy();

    interface InterstitialAdListener {
        void onInterstitialAdShow();

        void onInterstitialAdShowError(StarsAdError error);

        void onInterstitialAdClose();

        void onInterstitialAdClick();
    }
}
