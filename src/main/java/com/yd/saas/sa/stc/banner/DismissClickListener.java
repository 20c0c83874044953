package com.yd.saas.sa.stc.banner;

import android.view.View;
import android.view.ViewGroup;

/**
 * The close button: takes the banner off the screen, then tells its ad.
 */
public class DismissClickListener implements View.OnClickListener {
    public final BannerView bannerView;

    public DismissClickListener(BannerView bannerView) {
        this.bannerView = bannerView;
    }

    @Override
    public void onClick(View v) {
        if (bannerView.getParent() instanceof ViewGroup) {
            ((ViewGroup) bannerView.getParent()).removeView(bannerView);
        }
        if (bannerView.callback != null) {
            bannerView.callback.onClose();
        }
    }
}
