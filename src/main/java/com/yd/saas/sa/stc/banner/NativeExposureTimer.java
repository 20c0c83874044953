package com.yd.saas.sa.stc.banner;

import com.yd.saas.sa.stc.download.CountdownTimer;

/**
 * The native ad's 3 s exposure timer. When it runs out the exposure is complete, and the ad drops
 * the timer so a later show starts a fresh one.
 */
public class NativeExposureTimer extends CountdownTimer {
    public final NativeAdImpl nativeAd;

    public NativeExposureTimer(NativeAdImpl nativeAd, long millisInFuture) {
        super(millisInFuture);
        this.nativeAd = nativeAd;
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        if (nativeAd.exposureTimer == this) {
            nativeAd.exposureTimer = null;
        }
    }
}
