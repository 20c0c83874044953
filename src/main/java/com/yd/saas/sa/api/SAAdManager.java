/*
 * Static factory methods that each construct the matching adapter from the activity and slot id
 * and return it typed as its public API interface. Splash and banner also take the parent view
 * group they render into.
 */
package com.yd.saas.sa.api;

import android.app.Activity;
import android.view.ViewGroup;

import com.yd.saas.sa.adapter.BannerAd;
import com.yd.saas.sa.adapter.InterstitialAd;
import com.yd.saas.sa.adapter.NativeExpressAd;
import com.yd.saas.sa.adapter.RenderAd;
import com.yd.saas.sa.adapter.RewardVideoAd;
import com.yd.saas.sa.adapter.SplashAd;

//通过工厂生产广告
public class SAAdManager {
    /**
     * Each call builds a new adapter, and no instance is cached or reused across calls.
     */
    public static SAAdSplash createSplashAd(Activity activity, ViewGroup parent, String slotId) {
        return new SplashAd(activity, parent, slotId);
    }

    public static SAAdBanner createBannerAd(Activity activity, ViewGroup parent, String slotId) {
        return new BannerAd(activity, parent, slotId);
    }

    public static SAAdRewardVideo createRewardVideoAd(Activity activity, String slotId) {
        return new RewardVideoAd(activity, slotId);
    }

    public static SAAdInterstitial createInterstitialAd(Activity activity, String slotId) {
        return new InterstitialAd(activity, slotId);
    }

    public static SAAdNativeExpress createNativeExpressAd(Activity activity, String slotId) {
        return new NativeExpressAd(activity, slotId);
    }

   public static SAAdRender createRenderAd(Activity activity, String slotId) {
        return new RenderAd(activity, slotId);
    }

}
