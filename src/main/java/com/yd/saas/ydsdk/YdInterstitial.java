/*
 * Wraps an SA interstitial behind a builder and keeps a ready flag that isReady reports.
 * requestInterstitial creates the SA ad, maps its callbacks onto the listener and loads it. The
 * flag turns true on load and false on failure, close, show or destroy, so isReady is true only
 * between a successful load and the next of those. show reads the ad field, which stays null until
 * requestInterstitial has run.
 */
package com.yd.saas.ydsdk;

import android.app.Activity;

import com.yd.saas.base.interfaces.AdViewInterstitialListener;
import com.yd.saas.config.exception.YdError;
import com.yd.saas.core.bean.StarsAdError;
import com.yd.saas.sa.api.SAAdInterstitial;
import com.yd.saas.sa.api.SAAdManager;

/** An interstitial through the SA layer; ready from its load until it is shown, fails or closes. */
public class YdInterstitial {
    private final Activity activity;
    private final String key;
    private final AdViewInterstitialListener listener;
    private SAAdInterstitial interstitial;
    /**
     * Set to true only by onAdLoaded; every other path that touches it sets it to false.
     */
    private boolean ready;

    private YdInterstitial(Builder builder) {
        activity = builder.activity;
        key = builder.key;
        listener = builder.listener;
    }

    public void requestInterstitial() {
        interstitial = SAAdManager.createInterstitialAd(activity, key);
        interstitial.setADListener(new SAAdInterstitial.SAInterstitialListener() {
            @Override
            public void onAdLoaded() {
                ready = true;
                listener.onAdReady();
            }

            @Override
            public void onAdFailed(StarsAdError error) {
                ready = false;
                listener.onAdFailed(new YdError(error));
            }

            @Override
            public void onAdClick() {
                listener.onAdClick(key);
            }

            @Override
            public void onAdExposure() {
                // The SA exposure event is reported as onAdDisplay.
                listener.onAdDisplay();
            }

            @Override
            public void onAdClose() {
                ready = false;
                listener.onAdClosed();
            }
        });
        interstitial.load();
    }

    public boolean isReady() {
        return ready;
    }

    public void show() {
        // Cleared before show, so isReady gives false while the ad is on screen, even before the
        // exposure event arrives.
        ready = false;
        interstitial.show(activity);
    }

    public void destroy() {
        ready = false;
        // The interstitial is null when no request was made, so destroy then only clears the flag.
        if (interstitial != null) {
            interstitial.destroy();
        }
    }

    public static class Builder {
        private final Activity activity;
        private String key;
        private AdViewInterstitialListener listener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setKey(String key) {
            this.key = key;
            return this;
        }

        public Builder setInterstitialListener(AdViewInterstitialListener listener) {
            this.listener = listener;
            return this;
        }

        public YdInterstitial build() {
            return new YdInterstitial(this);
        }
    }
}
