/*
 * Relays a splash ad's click, show, close, skip and show-error events to its SplashAdManager. All
 * but the error send a statistics event keyed by the manager's slot mid, slot id and request uuid.
 * Click, show and error go through the manager's notify methods. Close and skip call its event
 * directly and are dropped when it is null.
 */
package com.yd.saas.sa.ad;

import com.yd.saas.core.bean.BuriedDataBuilder;
import com.yd.saas.core.bean.StarsAdError;
import com.yd.saas.core.statistics.StatisticsImpl;
import com.yd.saas.open.api.splash.StarsSplashAd;

public class SplashAdEventListener implements StarsSplashAd.SplashAdListener {

    public final SplashAdManager owner;

    public SplashAdEventListener(SplashAdManager splashAdManager) {
        owner = splashAdManager;
    }


    @Override
    public void onSplashAdClick() {
        StatisticsImpl.getInstance().sendBuriedData("splash_do_click_callback", new BuriedDataBuilder(owner.adSlot.getMid(), Long.parseLong(owner.adItem.slotId), owner.uuid));
        owner.notifyClick();
    }

    @Override
    public void onSplashAdShow() {
        StatisticsImpl.getInstance().sendBuriedData("splash_do_show_callback", new BuriedDataBuilder(owner.adSlot.getMid(), Long.parseLong(owner.adItem.slotId), owner.uuid));
        // The show report carries the eCPM read from the manager's splashAd when the show happens.
        owner.notifyShow(owner.splashAd.getECPM());
    }

    @Override
    public void onSplashAdClose() {
        StatisticsImpl.getInstance().sendBuriedData("splash_do_close_callback", new BuriedDataBuilder(owner.adSlot.getMid(), Long.parseLong(owner.adItem.slotId), owner.uuid));
        if (owner.event != null) {
            owner.event.didClose(owner.adItem);
        }
    }

    @Override
    public void onSplashAdSkip() {
        StatisticsImpl.getInstance().sendBuriedData("splash_do_skip_callback", new BuriedDataBuilder(owner.adSlot.getMid(), Long.parseLong(owner.adItem.slotId), owner.uuid));
        if (owner.event != null) {
            owner.event.didSkip(owner.adItem);
        }
    }

    @Override
    public void onSplashAdShowError(StarsAdError adError) {
        // Show errors are reported without a statistics event, re-parsed from the SDK error's code
        // and message.
        owner.notifyError(StarsAdError.parseErr(adError.getCode(), adError.getMsg()));
    }
}
