/*
 * Forwards a splash ad's calls to a SplashAdImpl built with an activity, a container and a slot
 * id. show() can supply a different activity and container, which are written into the delegate
 * before it shows.
 */
package com.yd.saas.sa.adapter;

import android.app.Activity;
import android.view.ViewGroup;

import com.yd.saas.sa.api.SAAdSplash;
import com.yd.saas.sa.splash.SplashAdImpl;

public class SplashAd implements SAAdSplash {

    public final SplashAdImpl delegate;

    public SplashAd(Activity activity, ViewGroup container, String slot_id) {
        delegate = new SplashAdImpl(activity,container, slot_id);
    }

    @Override
    public void load() {
        delegate.load();
    }

    @Override
    public void setADListener(SASplashListener splashListener) {
        delegate.listener = splashListener;
        // Both delegate listener fields get the same listener object.
        delegate.adListener = splashListener;
    }

    @Override
    public void setShowInSingleActivity(boolean value) {
        delegate.showInSingleActivity = value;
    }

    @Override
    public void show(Activity activity, ViewGroup container) {
        delegate.setActivity(activity);
        // The activity and container must be set before delegate.show(), so it uses the ones
        // passed to this call.
        delegate.splashContainer = container;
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
