/*
 * Runs a splash ad on the shared supplier chain, with the ad type set to SPLASH. Skip and close
 * events go to the splash's own listener field rather than adListener. Destroy also clears
 * whichever container getContainer picks.
 */
package com.yd.saas.sa.splash;

import android.app.Activity;
import android.view.ViewGroup;

import com.yd.saas.core.logging.Timber;
import com.yd.saas.sa.api.SAAdSplash;
import com.yd.saas.sa.bean.AdItem;
import com.yd.saas.sa.bean.AdType;
import com.yd.saas.sa.ensure.AdSupplierManager;

/**
 * @Description: 开屏实现基层
 */
public class SplashAdImpl extends AdSupplierManager implements SplashContainer, SplashMarker {

    public SAAdSplash.SASplashListener listener;
    public boolean showInSingleActivity;
    public ViewGroup splashContainer;
    public final ViewGroup container;

    public SplashAdImpl(Activity activity, ViewGroup container, String slotId) {
        super(activity, slotId);
        adType = AdType.SPLASH;
        this.container = container;
    }

    /**
     * The container given to show wins over the one given at creation.
     */
    @Override
    public ViewGroup getContainer() {
        return splashContainer != null ? splashContainer : container;
    }

    @Override
    public void didSkip(AdItem item) {
        dispatchEvent("aVideoSkipped", item);
        // Only the skip callback is sent here; didClose is a separate path.
        if (listener != null) { listener.onAdSkip(); }
    }

    @Override
    public void didClose(AdItem item) {
        dispatchEvent("aDidClosed", item);
        if (listener != null) { listener.onAdClose(); }
    }

    @Override
    public void destroy() {
        super.destroy();
        try {
            // Runs after the loaders are destroyed; a failure while clearing views is logged and
            // never escapes destroy.
            if (getContainer() != null) { getContainer().removeAllViews(); }
        } catch (Throwable e) {
            Timber.e(e);
        }
    }

    @Override
    public void reportEvents() {
        // load calls this before supplying starts, so the try keeps a logging error from stopping
        // the load.
        try {
            dispatchEvent("a1",this);
            dispatchEvent("a2",this);
            dispatchEvent("a3",this);
            dispatchEvent("a4",this);
            dispatchEvent("a6",this);
            // Only "a0" logs as available; the other eight codes log as absent.
            dispatchEvent("a0",this);
            dispatchEvent("a5",this);
            dispatchEvent("a7",this);
            dispatchEvent("a8",this);
        } catch (Throwable e) {
            Timber.e(e);
        }
    }
}
