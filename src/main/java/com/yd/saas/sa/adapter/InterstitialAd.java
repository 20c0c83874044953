/*
 * Wraps an InterstitialAdImpl behind SAAdInterstitial, forwards each lifecycle call to it and
 * reads eCPM from its public field.
 */
package com.yd.saas.sa.adapter;

import android.app.Activity;

import com.yd.saas.sa.api.SAAdInterstitial;
import com.yd.saas.sa.interstitial.InterstitialAdImpl;

public class InterstitialAd implements SAAdInterstitial{

    public final InterstitialAdImpl delegate;

    public InterstitialAd(Activity activity, String slot_id) {
        delegate = new InterstitialAdImpl(activity,slot_id);
    }

    @Override
    public void load() {
        delegate.load();
    }

    @Override
    public void setADListener(SAInterstitialListener listener) {
        delegate.listener = listener;
        // One listener is assigned to both delegate listener fields.
        delegate.adListener = listener;
    }

    @Override
    public void show(Activity activity) {
        // The delegate receives this activity before show() is called on it, so the ad is shown
        // with the activity given here.
        delegate.setActivity(activity);
        delegate.show();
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
