package com.yd.saas.sa.base;

import com.yd.saas.core.bean.StarsAdError;

/**
 * Callbacks every SA ad listener has: loaded, failed, clicked, shown (exposure) and closed.
 */
public interface SABaseADListener {
    void onAdLoaded();

    void onAdFailed(StarsAdError error);

    void onAdClick();

    void onAdExposure();

    void onAdClose();
}
