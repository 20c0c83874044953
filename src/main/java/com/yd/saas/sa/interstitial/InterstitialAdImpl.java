/*
 * Base for interstitial ads, with adType INTR, built on AdSupplierManager. A close dispatches an
 * event, notifies the listener and then destroys the ad.
 */
package com.yd.saas.sa.interstitial;

import android.app.Activity;

import com.yd.saas.core.logging.Timber;
import com.yd.saas.sa.api.SAAdInterstitial;
import com.yd.saas.sa.ensure.AdSupplierManager;
import com.yd.saas.sa.bean.AdItem;
import com.yd.saas.sa.bean.AdType;

/**
 * @Description: 插屏实现基层
 */
public class InterstitialAdImpl extends AdSupplierManager implements InterstitialEvent {

    public SAAdInterstitial.SAInterstitialListener listener;

    public InterstitialAdImpl(Activity activity,String slotId) {
        super(activity,slotId);
        adType=AdType.INTR;
    }

    /**
     * destroy runs after the listener is called, so the listener still sees a live instance.
     */
    @Override
    public void didClose(AdItem adItem) {
        dispatchEvent("aDidClosed", adItem);
        if (listener != null) { listener.onAdClose(); }
        destroy();
    }

    /**
     * Same fixed code order as the express ad. A Throwable stops the remaining dispatches and is
     * logged.
     */
    @Override
    public void reportEvents() {
        try {
            dispatchEvent("a1",this);
            dispatchEvent("a2",this);
            dispatchEvent("a3",this);
            dispatchEvent("a4",this);
            dispatchEvent("a6",this);
            dispatchEvent("a0",this);
            dispatchEvent("a5",this);
            dispatchEvent("a7",this);
            dispatchEvent("a8",this);
        } catch (Throwable e) {
            Timber.e(e);
        }
    }
}
