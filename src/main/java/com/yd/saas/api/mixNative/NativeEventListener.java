/*
 * Post-load callbacks of a native ad, each given its NativeAdView: impression, click, failure,
 * close, and video start, progress and end.
 */
package com.yd.saas.api.mixNative;

import com.yd.saas.config.exception.YdError;

public interface NativeEventListener {
    void onAdImpressed(NativeAdView ad);

    void onAdClicked(NativeAdView ad);

    void onAdFailed(NativeAdView ad, YdError error);

    void onAdVideoStart(NativeAdView ad);

    void onAdVideoProgress(NativeAdView ad, long time);

    void onAdVideoEnd(NativeAdView ad);

    void onAdClose(NativeAdView ad);
}
