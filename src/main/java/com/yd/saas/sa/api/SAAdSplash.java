package com.yd.saas.sa.api;

import android.app.Activity;
import android.view.ViewGroup;

import com.yd.saas.sa.base.SABaseADListener;

public interface SAAdSplash {
    void setADListener(SASplashListener listener);

    void setShowInSingleActivity(boolean value);

    void load();

    void show(Activity activity, ViewGroup container);

    int getECPM();

    void doBiding(boolean isSuccess, int ecpm);

    void destroy();

    interface SASplashListener extends SABaseADListener {
        /**
         * The skip area was tapped; a skipped splash reports this instead of onAdClose.
         */
        void onAdSkip();
    }
}
