/*
 * Adds banner state and callbacks to AdSupplierManager: the banner container, candidate views
 * keyed by position id, and which key is selected. selectView and putView can arrive in either
 * order, and whichever supplies the matching view last sets currentView. On exposure it forwards
 * the event, notifies the listener and tears down loaders of lower-priority suppliers. A dislike
 * is forwarded to the banner listener's close callback.
 */
package com.yd.saas.sa.banner;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.yd.saas.core.logging.Timber;
import com.yd.saas.core.util.ScreenUtil;
import com.yd.saas.sa.api.SAAdBanner;
import com.yd.saas.sa.base.SABaseADListener;
import com.yd.saas.sa.bean.AdItem;
import com.yd.saas.sa.bean.AdType;
import com.yd.saas.sa.ensure.AdLoader;
import com.yd.saas.sa.ensure.AdSupplierManager;
import com.yd.saas.sa.util.SdkUtils;

import java.util.HashMap;
import java.util.Map;

public class BannerAdImpl extends AdSupplierManager implements BannerAdView {
    public ViewGroup container;
    public View currentView;
    public SAAdBanner.SABannerListener bannerListener;
    public String viewKey; //当前选择的广告view
    /**
     * Views keyed by position id; putting the same id again replaces the earlier view.
     */
    public final Map<String, View> viewMap = new HashMap<>();
    public int position = 0; //当前banner位置

    public BannerAdImpl(Activity activity, ViewGroup parent, String slotId) {
        super(activity, slotId);
        // Any throwable during setup is logged and swallowed, so construction does not throw from
        // this block.
        try {
            this.adType = AdType.BANNER;
            this.container = parent;
            ScreenUtil.px2dip(ScreenUtil.getScreenWidth());
        } catch (Throwable t) {
            SdkUtils.logThrowable(t);
        }
    }

    @Override
    public void selectView(String viewKey) {
        // The key is kept even when no view exists for it yet, so a later putView with that id can
        // still set currentView. An empty or unknown key leaves currentView unchanged.
        this.viewKey = viewKey;
        if (!TextUtils.isEmpty(viewKey) && viewMap.containsKey(viewKey)) {
            currentView = this.viewMap.get(this.viewKey);
        }
    }

    @Override
    public void putView(String posId, View view) {
        // Empty ids and null views are ignored.
        if (!TextUtils.isEmpty(posId) && view != null) {
            this.viewMap.put(posId, view);
            if (posId.equals(this.viewKey)) {
                currentView = view;
            }
        }
    }

    @Override
    public void aDidExposure(AdItem item) {
        dispatchEvent("aDidExposure", item);
        SABaseADListener listener = adListener;
        if (listener != null) {
            listener.onAdExposure();
        }
        // Runs after the listener has been told of the exposure; loaders with lower priority than
        // the shown supplier are stopped.
        destroyOtherSupplier(currentSupplier);
    }

    @Override
    public ViewGroup getContainer() {
        return container;
    }

    @Override
    public void onAdDislike(AdItem item) {
        dispatchEvent("aDidDislike", item);
        // Close goes to bannerListener, not to the adListener used for exposure.
        SABaseADListener listener = this.bannerListener;
        if (listener != null) {
            listener.onAdClose();
        }
    }

    @Override
    public int getPosition() {
        return position;
    }

    @Override
    public void reportEvents() {
        try {
            // Every event carries this object as its payload. A throwable from any one dispatch
            // skips the rest of the sequence and is only logged.
            dispatchEvent("a1", this);
            dispatchEvent("a2", this);
            dispatchEvent("a3", this);
            dispatchEvent("a0", this);
            dispatchEvent("a7", this);
            dispatchEvent("a8", this);
        } catch (Throwable e) {
            Timber.e(e);
        }
    }

    /**
     * 当前广告曝光后，销毁其他 priority 小于当前广告的广告
     */
    private void destroyOtherSupplier(AdItem currentItem) {
        try {
            if (currentItem == null || loaderMap == null || loaderMap.isEmpty()) {
                return;
            }
            for (String posId : loaderMap.keySet()) {
                // The exposed supplier itself is skipped, matched by position id.
                if (TextUtils.equals(currentItem.posId, posId)) {
                    continue;
                }
                AdLoader loader = loaderMap.get(posId);
                if (loader == null || loader.adItem == null) {
                    continue;
                }
                // Example: with current priority 5, loaders at 3 are stopped and destroyed, while
                // those at 5 or 7 are kept; equal priority survives.
                if (loader.adItem.priority < currentItem.priority) {
                    try {
                        // stopped is set before destroy, so the flag holds even if destroy throws.
                        // A failure on one loader is logged and the loop moves on.
                        loader.stopped = true;
                        loader.destroy();
                    } catch (Throwable t) {
                        Timber.e(t);
                    }
                }
            }
        } catch (Throwable t) {
            Timber.e(t, "destroyOtherSupplier");
        }
    }
}
