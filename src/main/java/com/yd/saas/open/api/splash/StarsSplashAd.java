/*
 * A splash ad shown into a container of the given Activity. Bid results go in as price strings,
 * and the listener hears show, click, close, skip and show errors that carry a StarsAdError.
 */
package com.yd.saas.open.api.splash;

import android.app.Activity;
import android.view.ViewGroup;

import com.yd.saas.core.bean.StarsAdError;

public interface StarsSplashAd {

    void showAd(Activity activity, ViewGroup container);

    void setSplashAdListener(SplashAdListener listener);

    void bidingWin(String price);

    void bidingLoss(String reason, String price);

    int getECPM();

    boolean isValid();

    void destroy();

    interface SplashAdListener {
        void onSplashAdShow();

        void onSplashAdClick();

        void onSplashAdClose();

        void onSplashAdSkip();

        void onSplashAdShowError(StarsAdError error);
    }
}
