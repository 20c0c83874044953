package com.yd.saas.sa.ensure;

import android.app.Activity;

import com.yd.saas.core.bean.StarsAdError;
import com.yd.saas.core.logging.Timber;
import com.yd.saas.sa.adapter.SdkInitializer;
import com.yd.saas.sa.base.BaseEvent;
import com.yd.saas.sa.base.SABaseADListener;
import com.yd.saas.sa.bean.AdItem;
import com.yd.saas.sa.bean.AdType;
import com.yd.saas.sa.bean.BidResult;
import com.yd.saas.sa.bean.ClickTrack;
import com.yd.saas.sa.loader.LoaderFactory;
import com.yd.saas.sa.util.SdkUtils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One SA ad of one slot. load() takes the slot's suppliers from the third-party config
 * (SdkInitializer.suppliersBySlot), loads them one after the other through a loader each
 * (LoaderFactory) until one succeeds, and tells the caller's listener what the loaders report.
 */
public abstract class AdSupplierManager implements BaseEvent {

    public final String slotId;
    public final String tag;
    public SoftReference<Activity> activityRef;
    public AdType adType;
    public SABaseADListener adListener;
    public int ecpm;
    public AdItem currentSupplier;
    public StarsAdError adError;
    public ArrayList<AdItem> receivedSuppliers = new ArrayList<>();
    /**
     * Loaders by the posId of their supplier.
     */
    public final Map<String, AdLoader> loaderMap = new LinkedHashMap<>();

    public AdSupplierManager(Activity activity, String slotId) {
        this.activityRef = new SoftReference<>(activity);
        this.slotId = slotId;
        this.tag = "[" + getClass().getSimpleName() + "] ";
    }

    public void setActivity(Activity activity) {
        this.activityRef = new SoftReference<>(activity);
    }

    public Activity getActivity() {
        return activityRef.get();
    }

    public void load() {
        adError = null;
        currentSupplier = null;
        ArrayList<AdItem> suppliers = new ArrayList<>();
        List<ClickTrack> tracks = SdkInitializer.suppliersBySlot != null ? SdkInitializer.suppliersBySlot.get(slotId) : null;
        if (tracks != null) {
            for (ClickTrack track : tracks) {
                // the supplier's app id and secret travel as title and desc, its slot as posId
                AdItem.Source source = new AdItem.Source();
                source.slotId = track.slotId;
                source.title = track.appId;
                source.desc = track.appKey;
                source.posId = track.slotId;
                source.type = track.type;
                suppliers.add(new AdItem(source));
            }
        }
        receivedSuppliers = suppliers;
        reportEvents();
        SdkUtils.runOnMainThread(new SupplierEnsureListener(this));
    }

    /**
     * Loads currentSupplier; the network id "a" + platform picks the loader.
     */
    public void loadSupplier() {
        AdItem item = currentSupplier;
        AdLoader loader = LoaderFactory.createLoader("a" + item.type, adType, new SoftReference<>(getActivity()), this);
        if (loader == null) {
            aDidFailed(StarsAdError.parseErr("9906"), item);
            return;
        }
        loaderMap.put(item.posId, loader);
        loader.load();
    }

    public void show() {
        AdLoader loader = currentSupplier != null ? loaderMap.get(currentSupplier.posId) : null;
        if (loader != null) {
            loader.show();
        }
    }

    public void destroy() {
        for (AdLoader loader : loaderMap.values()) {
            try {
                loader.stopped = true;
                loader.destroy();
            } catch (Throwable e) {
                Timber.e(e);
            }
        }
        loaderMap.clear();
    }

    /**
     * Tells the loaded supplier whether it won the caller's bidding: on a win the price paid, on a
     * loss the winner's price.
     */
    public void doBiding(boolean isSuccess, int ecpm) {
        AdLoader loader = currentSupplier != null ? loaderMap.get(currentSupplier.posId) : null;
        if (loader == null) {
            return;
        }
        BidResult result = new BidResult();
        if (isSuccess) {
            result.winPrice = ecpm;
        } else {
            result.lossPrice = ecpm;
        }
        loader.notifyBidResult(isSuccess, result);
    }

    public void notifyFailed() {
        dispatchEvent("aDidFailed", currentSupplier);
        if (adListener != null) {
            adListener.onAdFailed(adError);
        }
    }

    public void dispatchEvent(String event, AdItem item) {
        SdkUtils.logWithFormat(item != null ? item.slotId : slotId, tag + event + " slot " + slotId
                + (item != null ? " supplier a" + item.type + "/" + item.posId : ""));
    }

    /**
     * Logs a network status code of this ad kind; "a0" (Stars) is the network that has a loader.
     */
    public void dispatchEvent(String status, AdSupplierManager manager) {
        SdkUtils.logWithFormat(manager.slotId, manager.tag + "sdk " + status
                + ("a0".equals(status) ? " available" : " absent"));
    }

    public void reportEvents() {
    }

    /**
     * Makes the view (or material) of the supplier with this posId the current one.
     */
    public void selectView(String posId) {
    }

    @Override
    public void aDidSucceed(AdItem adItem) {
        AdLoader loader = loaderMap.get(adItem.posId);
        if (loader != null) {
            ecpm = loader.ecpm;
        }
        currentSupplier = adItem;
        selectView(adItem.posId);
        dispatchEvent("aDidSucceed", adItem);
        if (adListener != null) {
            adListener.onAdLoaded();
        }
    }

    /**
     * A failed supplier leaves the line and the next one is loaded; with none left the caller hears
     * the last error.
     */
    @Override
    public void aDidFailed(StarsAdError error, AdItem adItem) {
        adError = error;
        dispatchEvent("aDidFailed", adItem);
        if (receivedSuppliers.remove(adItem)) {
            SdkUtils.runOnMainThread(new SupplierEnsureListener(this));
        } else {
            notifyFailed();
        }
    }

    @Override
    public void aDidExposure(AdItem adItem) {
        dispatchEvent("aDidExposure", adItem);
        if (adListener != null) {
            adListener.onAdExposure();
        }
    }

    @Override
    public void aDidClicked(AdItem adItem) {
        dispatchEvent("aDidClicked", adItem);
        if (adListener != null) {
            adListener.onAdClick();
        }
    }

    @Override
    public AdItem getSupplierInf() {
        return currentSupplier;
    }
}
