/*
 * Banner ad callbacks: the received banner view, failure, click with its URL, exposure and close.
 */
package com.yd.saas.base.interfaces;

import android.view.View;

import com.yd.saas.config.exception.YdError;

public interface AdViewBannerListener {
    void onReceived(View bannerView);

    void onAdFailed(YdError error);

    void onAdClick(String url);

    void onAdExposure();

    void onClosed();
}
