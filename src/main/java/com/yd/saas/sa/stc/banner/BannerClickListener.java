package com.yd.saas.sa.stc.banner;

import android.view.View;

/**
 * A tap on the banner: a click of type 0.
 */
public class BannerClickListener implements View.OnClickListener {
    public final BannerView bannerView;

    public BannerClickListener(BannerView bannerView) {
        this.bannerView = bannerView;
    }

    @Override
    public void onClick(View v) {
        BannerView.handleClick(bannerView, 0);
    }
}
