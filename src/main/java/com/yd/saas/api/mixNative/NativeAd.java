/*
 * Adapts one SA native express ad to the mix-native listener interfaces. As an SA express
 * listener, it reports loading to the NativeLoadListener given at construction and later events to
 * an optional NativeEventListener, passing along the NativeAdView recorded by renderAdContainer.
 * prepare shows the express ad and release destroys it.
 */
package com.yd.saas.api.mixNative;

import android.view.View;
import android.widget.FrameLayout;

import com.yd.saas.config.exception.YdError;
import com.yd.saas.core.bean.StarsAdError;
import com.yd.saas.sa.api.SAAdNativeExpress;

/**
 * A native express ad through the SA layer. It renders into its media view, which the caller puts
 * into a NativeAdView; prepare shows it. Its SA events go to the load listener until it has loaded,
 * then to the NativeEventListener.
 */
public class NativeAd implements SAAdNativeExpress.SANativeExpressListener {
    private final SAAdNativeExpress express;
    private final FrameLayout mediaView;
    private final NativeLoadListener loadListener;
    /**
     * Optional; while it is null, click, exposure, close and post-load failure events are dropped.
     */
    private NativeEventListener eventListener;
    /**
     * Null until renderAdContainer runs, so events before that reach the listener with a null
     * view.
     */
    private NativeAdView adView;
    /**
     * Set once onAdLoaded has run; it decides whether a failure goes to the load listener or to
     * the event listener.
     */
    private boolean loaded;

    public NativeAd(SAAdNativeExpress express, FrameLayout mediaView, NativeLoadListener loadListener) {
        this.express = express;
        this.mediaView = mediaView;
        this.loadListener = loadListener;
    }

    public void setNativeEventListener(NativeEventListener eventListener) {
        this.eventListener = eventListener;
    }

    public boolean isNativeExpress() {
        return true;
    }

    public AdMaterial getAdMaterial() {
        // The material's media view is the FrameLayout passed at construction.
        return () -> mediaView;
    }

    public void renderAdContainer(NativeAdView adView, View closeView) {
        this.adView = adView;
    }

    public void prepare(NativePrepareInfo info) {
        express.show();
    }

    public void release() {
        express.destroy();
    }

    @Override
    public void onAdLoaded() {
        loaded = true;
        loadListener.onNativeAdLoaded(this);
    }

    @Override
    public void onAdFailed(StarsAdError error) {
        if (!loaded) {
            loadListener.onAdFailed(new YdError(error));
        } else if (eventListener != null) {
            eventListener.onAdFailed(adView, new YdError(error));
        }
    }

    @Override
    public void onAdClick() {
        if (eventListener != null) {
            eventListener.onAdClicked(adView);
        }
    }

    @Override
    public void onAdExposure() {
        if (eventListener != null) {
            eventListener.onAdImpressed(adView);
        }
    }

    @Override
    public void onAdClose() {
        if (eventListener != null) {
            eventListener.onAdClose(adView);
        }
    }

    public interface AdMaterial {
        View getAdMediaView();
    }
}
