/*
 * Relays a loaded native ad's click, show, close and show-error events to its NativeAdManager.
 * Click, show and close log the event and send a statistics event keyed by the manager's slot mid,
 * slot id and request uuid, then forward it. Errors are re-parsed into a StarsAdError and passed
 * to notifyError. The listener reads the manager's adSlot, adItem and uuid, which loadAd sets
 * before the ad is requested, and it is attached in onNativeLoadSuccess after those fields exist.
 * slotId must parse as a long, or Long.parseLong throws.
 */
package com.yd.saas.sa.ad;

import com.yd.saas.core.bean.BuriedDataBuilder;
import com.yd.saas.core.bean.StarsAdError;
import com.yd.saas.core.statistics.StatisticsImpl;
import com.yd.saas.open.api.nativeexpress.StarsNativeAd;
import com.yd.saas.open.logging.StarsLog;

public class NativeAdEventListener implements StarsNativeAd.NativeAdListener {

    public final NativeAdManager owner;

    public NativeAdEventListener(NativeAdManager nativeAdManager) {
        owner = nativeAdManager;
    }

    @Override
    public void onNativeAdClick() {
        StarsLog.i(Long.parseLong(owner.adItem.slotId), owner.logTag + "[CX] onNativeAdClick");
        StatisticsImpl.getInstance().sendBuriedData("native_do_click_callback", new BuriedDataBuilder(owner.adSlot.getMid(), Long.parseLong(owner.adItem.slotId), owner.uuid));
        owner.notifyClick();
    }

    @Override
    public void onNativeAdShow() {
        StarsLog.i(Long.parseLong(owner.adItem.slotId), owner.logTag + "[CX] onNativeAdShow");
        StatisticsImpl.getInstance().sendBuriedData("native_do_show_callback", new BuriedDataBuilder(owner.adSlot.getMid(), Long.parseLong(owner.adItem.slotId), owner.uuid));
        // The show report carries the ad's eCPM, read from the manager's nativeAd when the show
        // happens.
        owner.notifyShow(owner.nativeAd.getECPM());

    }

    @Override
    public void onNativeAdClose() {
        StarsLog.i(Long.parseLong(owner.adItem.slotId), owner.logTag + "[CX] onNativeAdClose");
        StatisticsImpl.getInstance().sendBuriedData("native_do_close_callback", new BuriedDataBuilder(owner.adSlot.getMid(), Long.parseLong(owner.adItem.slotId), owner.uuid));
        // Unlike click and show, close skips the manager's notify methods and goes straight to the
        // render event; a null event drops it.
        if (owner.callback != null) {
            owner.callback.didClose(owner.adItem);
        }
    }

    @Override
    public void onNativeAdShowError(StarsAdError starsAdError) {
        StarsLog.i(Long.parseLong(owner.adItem.slotId), owner.logTag + "[CX] onNativeAdShowError");
        owner.notifyError(StarsAdError.parseErr(starsAdError.getCode(), starsAdError.getMsg()));
    }

}
