/*
 * Forwards the SDK's interstitial callbacks to the owning InterstitialLoader. Show, close and
 * click each first send a statistics record keyed by the owner's adSlot, the item's slotId parsed
 * as a long, and the request id. A show then reports the loaded ad's eCPM, a close tells the event
 * listener, and a click is passed to the owner. A show error reaches the listener as code 9904.
 */
package com.yd.saas.sa.ad;

import com.yd.saas.core.bean.BuriedDataBuilder;
import com.yd.saas.core.bean.StarsAdError;
import com.yd.saas.core.statistics.StatisticsImpl;
import com.yd.saas.open.api.interstitial.StarsInterstitialAd;
import com.yd.saas.open.logging.StarsLog;

public class InterstitialListener implements StarsInterstitialAd.InterstitialAdListener {
    public final InterstitialLoader owner;

    public InterstitialListener(InterstitialLoader interstitialLoader) {
        this.owner = interstitialLoader;
    }

    @Override
    public void onInterstitialAdShow() {
        // owner.adSlot is assigned in loadAd before the SDK load starts, so it is set when these
        // callbacks fire.
        StatisticsImpl.getInstance().sendBuriedData("interstitial_do_show_callback",
                new BuriedDataBuilder(owner.adSlot.getMid(), Long.parseLong(owner.adItem.slotId),
                        owner.requestId));
        owner.notifyShow(owner.interstitialAd.getECPM());
    }

    @Override
    public void onInterstitialAdShowError(StarsAdError adError) {
        try {
            if (owner.listener != null) {
                // The SDK error's own code and message are not passed on. Any exception thrown by
                // the listener is only logged.
                owner.listener.aDidFailed(StarsAdError.parseErr("9904", "onAdFailed"), owner.adItem);
            }
        } catch (Throwable e) {
            StarsLog.e(e);
        }

    }

    @Override
    public void onInterstitialAdClose() {
        StatisticsImpl.getInstance().sendBuriedData("interstitial_do_close_callback",
                new BuriedDataBuilder(owner.adSlot.getMid(), Long.parseLong(owner.adItem.slotId),
                        owner.requestId));
        if (owner.listener != null) {
            owner.listener.didClose(owner.adItem);
        }
    }

    @Override
    public void onInterstitialAdClick() {
        StatisticsImpl.getInstance().sendBuriedData("interstitial_do_click_callback",
                new BuriedDataBuilder(owner.adSlot.getMid(), Long.parseLong(owner.adItem.slotId),
                        owner.requestId));
        owner.notifyClick();
    }

}
