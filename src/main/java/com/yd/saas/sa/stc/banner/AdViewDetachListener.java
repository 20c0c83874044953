/*
 * On each global layout pass, destroys the banner ad once its banner view has been removed from
 * its parent. A null view, or one still attached, is left alone.
 */
package com.yd.saas.sa.stc.banner;

import android.view.View;
import android.view.ViewTreeObserver;

public class AdViewDetachListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final BannerAdImpl bannerAd;

    public AdViewDetachListener(BannerAdImpl bannerAd) {
        this.bannerAd = bannerAd;
    }

    @Override
    public void onGlobalLayout() {
        View view = bannerAd.bannerView;
        if (view == null || view.getParent() != null) {
            return;
        }

        bannerAd.destroy();
    }
}
