/*
 * Turns each ad-format load request into a new format-specific ad object, whose constructor starts
 * the load itself. No state is kept between calls, and the caller's listener receives every
 * result. A Throwable raised while constructing the ad object is logged. It is then reported to
 * that listener as a load failure with a format-specific error code, instead of propagating to the
 * caller.
 */
package com.yd.saas.sa.stc.banner;

import android.app.Activity;

import com.yd.saas.core.bean.AdSlot;
import com.yd.saas.core.bean.StarsAdError;
import com.yd.saas.core.util.ResourcesUtils;
import com.yd.saas.open.api.StarsAdManage;
import com.yd.saas.open.logging.StarsLog;

public class AdManagerImpl implements StarsAdManage {

    /**
     * Holder idiom: the JVM creates INSTANCE only when this nested class is first initialized, and
     * class-initialization rules make that thread-safe without locking.
     */
    public static final class InstanceHolder {
        public static final AdManagerImpl INSTANCE = new AdManagerImpl();
    }

    @Override
    public void loadSplashAd(AdSlot adSlot, Activity activity, StarsSplashListener listener) {
        try {
            new SplashAdImpl(adSlot, activity, listener);
        } catch (Throwable e) {
            StarsLog.e(e);
            // Unlike the other formats, the splash failure message is fixed text rather than a
            // string resource looked up through the activity.
            listener.onSplashLoadFail(new StarsAdError("20007", "memory error"));
        }
    }

    @Override
    public void loadInterstitialAD(AdSlot adSlot, Activity activity, StarsInterstitialListener listener) {
        try {
            new InterstitialAdImpl(adSlot, activity, listener);
        } catch (Throwable e) {
            StarsLog.e(e);
            // The message is resolved by resource name at failure time, so this path still needs
            // the activity to resolve resources.
            listener.onInterstitialLoadFail(new StarsAdError("21007", activity.getString(ResourcesUtils.getStringId(activity, "saas_s_memory_error"))));
        }
    }

    @Override
    public void loadRewardVideoAd(AdSlot adSlot, Activity activity, StarsRewardVideoListener listener) {
        try {
            new RewardVideoAdImpl(adSlot, activity, listener);
        } catch (Throwable e) {
            StarsLog.e(e);
            listener.onRewardVideoLoadFail(new StarsAdError("22007", activity.getString(ResourcesUtils.getStringId(activity, "saas_s_memory_error"))));
        }
    }

    @Override
    public void loadBannerAd(AdSlot adSlot, Activity activity, StarsBannerListener listener) {
        try {
            new BannerAdImpl(adSlot, activity, listener);
        } catch (Throwable e) {
            StarsLog.e(e);
            listener.onBannerLoadFail(new StarsAdError("23007", activity.getString(ResourcesUtils.getStringId(activity, "saas_s_memory_error"))));
        }
    }

    @Override
    public void loadNativeAd(AdSlot adSlot, Activity activity, StarsNativeListener listener) {
        try {
            new NativeAdImpl(adSlot, activity, listener);
        } catch (Throwable e) {
            StarsLog.e(e);
            listener.onNativeLoadFail(new StarsAdError("25007", activity.getString(ResourcesUtils.getStringId(activity, "saas_s_memory_error"))));
        }
    }

    @Override
    public void loadNativeExpressAd(AdSlot adSlot, Activity activity, int count, StarsNativeExpressListener listener) {
        try {
            // The count argument goes straight to the native-express object; no other format takes
            // a count.
            new NativeExpressAdImpl(adSlot, activity, count, listener);
        } catch (Throwable e) {
            StarsLog.e(e);
            listener.onNativeExpressLoadFail(new StarsAdError("24007", activity.getString(ResourcesUtils.getStringId(activity, "saas_s_memory_error"))));
        }
    }
}
