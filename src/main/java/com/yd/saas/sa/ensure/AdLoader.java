/*
 * Base of every supplier loader. load() stamps a new request id and posts a LoadEnsureListener to
 * the main thread. Subclasses implement the four abstract steps and report back through
 * notifyLoadSuccess, notifyError, notifyShow and notifyClick, which forward to the BaseEvent with
 * the adItem captured at construction. Success and failure are posted to the main thread; exposure
 * and click are forwarded directly on the calling thread.
 */
package com.yd.saas.sa.ensure;

import android.app.Activity;

import com.yd.saas.core.bean.StarsAdError;
import com.yd.saas.sa.base.BaseEnsureListener;
import com.yd.saas.sa.base.BaseEvent;
import com.yd.saas.sa.bean.AdItem;
import com.yd.saas.sa.bean.BidResult;
import com.yd.saas.sa.util.SdkUtils;

import java.lang.ref.SoftReference;
import java.util.UUID;

/**
 * One supplier's ad: loads it through its network, shows and destroys it, and reports load,
 * failure, exposure and click to the manager (the BaseEvent) for the supplier it was made for.
 */
public abstract class AdLoader {

    public final SoftReference<Activity> activityRef;
    public final BaseEvent baseListener;
    public final AdItem adItem;
    public final String logTag;
    public boolean autoShow;
    public boolean stopped;
    public String requestId;
    public int ecpm;

    public AdLoader(SoftReference<Activity> activityRef, BaseEvent event) {
        this.activityRef = activityRef;
        this.baseListener = event;
        // The item is read once from the event's current supplier, so the loader stays tied to the
        // supplier that was current when it was built, even after the manager moves on; it is null
        // without an event.
        this.adItem = event != null ? event.getSupplierInf() : null;
        // Uses the runtime subclass name, so a BannerLoader logs with the tag "[BannerLoader] ".
        this.logTag = "[" + getClass().getSimpleName() + "] ";
    }

    public abstract void loadAd();

    public abstract void showAd();

    public abstract void destroyAd();

    public abstract void notifyBidResult(boolean isWinner, BidResult result);

    public Activity getActivity() {
        return activityRef != null ? activityRef.get() : null;
    }

    /**
     * Starts a request with a fresh request id; the network call runs on the main thread.
     */
    public void load() {
        // Each call gets a fresh UUID, so a repeated load never shares an id with the previous
        // one.
        requestId = UUID.randomUUID().toString();
        SdkUtils.runOnMainThread(new LoadEnsureListener(this));
    }

    public void show() {
        showAd();
    }

    public void destroy() {
        destroyAd();
    }

    public void notifyLoadSuccess(int ecpm) {
        // The price is stored before posting, so the manager can read loader.ecpm when it handles
        // the success.
        this.ecpm = ecpm;
        SdkUtils.runOnMainThread(new SuccessEnsureListener(this));
    }

    public void notifyError(final StarsAdError error) {
        SdkUtils.logError(error, logTag + "load or show failed");
        // Without an event the error is only logged and no one is told.
        if (baseListener == null) {
            return;
        }
        SdkUtils.runOnMainThread(new BaseEnsureListener() {
            @Override
            public void ensure() {
                baseListener.aDidFailed(error, adItem);
            }
        });
    }

    public void notifyShow(float ecpm) {
        SdkUtils.logWithFormat(adItem.slotId, logTag + "exposure, ecpm " + ecpm);
        if (baseListener != null) {
            baseListener.aDidExposure(adItem);
        }
    }

    public void notifyClick() {
        if (baseListener != null) {
            baseListener.aDidClicked(adItem);
        }
    }
}
