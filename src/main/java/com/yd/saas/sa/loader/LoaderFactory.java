/*
 * Turns an ad network id and an AdType into a concrete AdLoader, handing each loader the activity
 * reference and the ad object cast to the class that loader expects. Only the id "a0" produces a
 * loader. A null input, a type with no matching case or an ad object of the wrong class all yield
 * null instead of an exception.
 */
package com.yd.saas.sa.loader;

import android.app.Activity;

import com.yd.saas.core.logging.Timber;
import com.yd.saas.sa.ad.BannerLoader;
import com.yd.saas.sa.ad.InterstitialLoader;
import com.yd.saas.sa.ad.NativeAdManager;
import com.yd.saas.sa.ad.NativeLoader;
import com.yd.saas.sa.ad.RewardVideoAdManager;
import com.yd.saas.sa.ad.SplashAdManager;
import com.yd.saas.sa.banner.BannerAdView;
import com.yd.saas.sa.bean.AdType;
import com.yd.saas.sa.ensure.AdLoader;
import com.yd.saas.sa.express.NativeExpressEvent;
import com.yd.saas.sa.interstitial.InterstitialEvent;
import com.yd.saas.sa.render.RenderEvent;
import com.yd.saas.sa.reward.RewardVideoEvent;
import com.yd.saas.sa.splash.SplashContainer;

import java.lang.ref.SoftReference;

/**
 * Loader 构造工厂
 */
public class LoaderFactory {

    /**
     * Returns null unless networkId is exactly "a0". A null id or type throws inside the first
     * try and is logged as a release error, also giving null.
     */
    public static AdLoader createLoader(String networkId, AdType type, SoftReference<Activity> activityRef, Object ad) {
        int ordinal;
        try {
            if (!networkId.equals("a0")) {
                return null;
            }
            // Reading the ordinal inside the try lets a null type end in the logged null return.
            // The switch below keys on the declaration order of AdType, so reordering its
            // constants changes which loader is built.
            ordinal = type.ordinal();
        } catch (Exception e) {
            Timber.e("Release loader error: " + e.getMessage());
            return null;
        }
        // Failures while building a loader are swallowed without logging
        try {
            // Ordinals 0 to 4 and 6 each map to one loader. Ordinal 5 or any other value leaves
            // the switch and reaches the final null. A mismatched ad class makes the cast throw,
            // and the catch turns that into null.
            switch (ordinal) {
                case 0:
                    return new SplashAdManager(activityRef, (SplashContainer) ad);
                case 1:
                    return new BannerLoader(activityRef, (BannerAdView) ad);
                case 2:
                    return new InterstitialLoader(activityRef, (InterstitialEvent) ad);
                case 3:
                    return new NativeLoader(activityRef, (NativeExpressEvent) ad);
                case 4:
                    return new RewardVideoAdManager(activityRef, (RewardVideoEvent) ad);
                case 6:
                    return new NativeAdManager(activityRef, (RenderEvent) ad);
            }
        } catch (Throwable e) {
            return null;
        }
        return null;
    }

}
