package com.yd.saas.sa.stc.banner;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Records where a touch on the banner went down and up; the click report sends them.
 */
public class TouchPositionListener implements View.OnTouchListener {
    public final BannerView bannerView;

    public TouchPositionListener(BannerView bannerView) {
        this.bannerView = bannerView;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            bannerView.downX = event.getX();
            bannerView.downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            bannerView.upX = event.getX();
            bannerView.upY = event.getY();
        }
        // Not consumed, so the click listener still gets the tap.
        return false;
    }
}
