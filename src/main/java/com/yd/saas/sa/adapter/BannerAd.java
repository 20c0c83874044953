/*
 * Exposes a banner ad through SAAdBanner by passing load, show, destroy and bidding calls to one
 * BannerAdImpl built in the constructor. Settings are written straight into the delegate's public
 * fields, and the banner view and eCPM are read back from them.
 */
package com.yd.saas.sa.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.yd.saas.sa.api.SAAdBanner;
import com.yd.saas.sa.banner.BannerAdImpl;

public class BannerAd implements SAAdBanner {

    public final BannerAdImpl delegate;

    public BannerAd(Activity activity, ViewGroup gdtContainer, String gdtAdSlotId) {
        delegate = new BannerAdImpl(activity, gdtContainer, gdtAdSlotId);
    }

    @Override
    public void load() {
        delegate.load();
    }

    @Override
    public void setADListener(SABannerListener listener) {
        // The same listener object goes into both delegate listener fields, so the delegate can
        // call it through either one.
        delegate.adListener = listener;
        delegate.bannerListener = listener;
    }

    @Override
    public void setRefreshInterval(int position) {
        // The interval is stored as given in the delegate's position field, with no range check.
        delegate.position = position;
    }

    @Override
    public void show() {
        delegate.show();
    }

    /**
     * 获取banner广告
     */
    @Override
    public View getBannerAdView() {
        // Returns the delegate's currentView as it stands at call time, or null if the delegate
        // has not set one.
        if (delegate.currentView != null) {
            return delegate.currentView;
        }
        return null;
    }

    @Override
    public int getECPM() {
        return delegate.ecpm;
    }

    @Override
    public void destroy() {
        delegate.destroy();
    }

    @Override
    public void doBiding(boolean isSuccess, int ecpm) {
        delegate.doBiding(isSuccess, ecpm);
    }

}
