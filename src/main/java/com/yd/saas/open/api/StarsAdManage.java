/*
 * Gives one load method per ad kind: splash, interstitial, reward video, banner, native and native
 * express. Each takes an AdSlot, an Activity and that kind's listener, and the native express
 * method also takes a count. Each listener gets either the loaded ad object or a StarsAdError. The
 * interstitial and reward listeners also have a callback for the video being cached, separate from
 * load success.
 */
package com.yd.saas.open.api;

import android.app.Activity;

import com.yd.saas.core.bean.AdSlot;
import com.yd.saas.core.bean.StarsAdError;
import com.yd.saas.open.api.banner.StarsBannerAd;
import com.yd.saas.open.api.interstitial.StarsInterstitialAd;
import com.yd.saas.open.api.nativeexpress.StarsNativeAd;
import com.yd.saas.open.api.nativeexpress.StarsNativeExpressAd;
import com.yd.saas.open.api.reward.StarsRewardVideoAd;
import com.yd.saas.open.api.splash.StarsSplashAd;

/**
 * Loads each ad kind; the outcome arrives through the kind's listener.
 */
public interface StarsAdManage {

    void loadSplashAd(AdSlot adSlot, Activity activity, StarsSplashListener listener);

    void loadInterstitialAD(AdSlot adSlot, Activity activity, StarsInterstitialListener listener);

    void loadRewardVideoAd(AdSlot adSlot, Activity activity, StarsRewardVideoListener listener);

    void loadBannerAd(AdSlot adSlot, Activity activity, StarsBannerListener listener);

    void loadNativeAd(AdSlot adSlot, Activity activity, StarsNativeListener listener);

    void loadNativeExpressAd(AdSlot adSlot, Activity activity, int count, StarsNativeExpressListener listener);

    interface StarsSplashListener {
        void onSplashLoadSuccess(StarsSplashAd ad);

        void onSplashLoadFail(StarsAdError error);
    }

    interface StarsInterstitialListener {
        void onInterstitialLoadSuccess(StarsInterstitialAd ad);

        /**
         * Comes apart from onInterstitialLoadSuccess and reports the ad's video as cached.
         */
        void onInterstitialVideoCached(StarsInterstitialAd ad);

        void onInterstitialLoadFail(StarsAdError error);
    }

    interface StarsRewardVideoListener {
        void onRewardVideoLoadSuccess(StarsRewardVideoAd ad);

        /**
         * Comes apart from onRewardVideoLoadSuccess and reports the video as cached.
         */
        void onRewardVideoCached(StarsRewardVideoAd ad);

        void onRewardVideoLoadFail(StarsAdError error);
    }

    interface StarsBannerListener {
        void onBannerLoadSuccess(StarsBannerAd ad);

        void onBannerLoadFail(StarsAdError error);
    }

    interface StarsNativeListener {
        void onNativeLoadSuccess(StarsNativeAd ad);

        void onNativeLoadFail(StarsAdError error);
    }

    interface StarsNativeExpressListener {
        void onNativeExpressLoadSuccess(StarsNativeExpressAd ad);

        void onNativeExpressLoadFail(StarsAdError error);
    }
}
