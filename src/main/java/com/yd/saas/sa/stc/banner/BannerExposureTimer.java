package com.yd.saas.sa.stc.banner;

import com.yd.saas.sa.stc.download.CountdownTimer;

/**
 * The banner's 3 s exposure timer; when it runs out the view drops it, so the next show starts a
 * new one.
 */
public class BannerExposureTimer extends CountdownTimer {
    public final BannerView bannerView;

    public BannerExposureTimer(BannerView bannerView, long millisInFuture) {
        super(millisInFuture);
        this.bannerView = bannerView;
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        bannerView.exposureTimer = null;
    }
}
