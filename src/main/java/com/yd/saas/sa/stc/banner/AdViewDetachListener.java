package com.yd.saas.sa.stc.banner;

import android.view.View;
import android.view.ViewTreeObserver;

public class AdViewDetachListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final BannerAdImpl adView;

    public AdViewDetachListener(BannerAdImpl adView) {
        this.adView = adView;
    }

    @Override
    public void onGlobalLayout() {
        View view = adView.bannerView;
        if (view == null || view.getParent() != null) {
            return;
        }

        adView.destroy();
    }
}
