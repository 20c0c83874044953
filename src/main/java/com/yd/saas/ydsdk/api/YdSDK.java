/*
 * Loads native express ads through the SA layer. A fresh FrameLayout becomes the ad container, and
 * a NativeAd that wraps both the express ad and that view acts as its listener, reporting to the
 * caller's load listener.
 */
package com.yd.saas.ydsdk.api;

import android.app.Activity;
import android.widget.FrameLayout;

import com.yd.saas.api.AdParams;
import com.yd.saas.api.mixNative.NativeAd;
import com.yd.saas.api.mixNative.NativeLoadListener;
import com.yd.saas.sa.api.SAAdManager;
import com.yd.saas.sa.api.SAAdNativeExpress;

public class YdSDK {
    /** Loads a native express ad; the load listener gets it once loaded, or the error. */
    public static void loadMixNative(Activity activity, AdParams params, NativeLoadListener loadListener) {
        SAAdNativeExpress express = SAAdManager.createNativeExpressAd(activity, params.getPlaceId());
        FrameLayout mediaView = new FrameLayout(activity);
        // A size is set only for a positive width. The height is then passed as given, and with a
        // width of zero or below no size is set at all.
        if (params.getExpressWidth() > 0) {
            express.setExpressViewSize(params.getExpressWidth(), params.getExpressHeight());
        }
        express.setAdContainer(mediaView);
        express.setADListener(new NativeAd(express, mediaView, loadListener));
        express.load();
    }
}
