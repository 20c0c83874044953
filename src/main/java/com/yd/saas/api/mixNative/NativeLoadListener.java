/*
 * Load outcome of a native ad: a YdError on failure, or the loaded NativeAd.
 */
package com.yd.saas.api.mixNative;

import com.yd.saas.config.exception.YdError;

public interface NativeLoadListener {
    void onAdFailed(YdError error);

    void onNativeAdLoaded(NativeAd nativeAd);
}
