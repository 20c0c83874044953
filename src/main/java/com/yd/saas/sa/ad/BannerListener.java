/*
 * Bridges the SDK's banner callbacks to the owning BannerLoader. Each show, click and close event
 * first sends a statistics record built from the owner's adSlot, the item's slotId parsed as a
 * long, and the request id, and then reports to the owner or its view. A close tells the view the
 * item was disliked and empties its container. A show error is reported as a loader error.
 */
package com.yd.saas.sa.ad;

import android.view.ViewGroup;

import com.yd.saas.core.bean.BuriedDataBuilder;
import com.yd.saas.core.bean.StarsAdError;
import com.yd.saas.core.statistics.StatisticsImpl;
import com.yd.saas.open.api.banner.StarsBannerAd;

public class BannerListener implements StarsBannerAd.BannerAdListener {
    public final BannerLoader owner;
    public final StarsBannerAd ad;

    public BannerListener(BannerLoader bannerLoader, StarsBannerAd starsBannerAd) {
        this.owner = bannerLoader;
        this.ad = starsBannerAd;
    }

    @Override
    public void onBannerAdShow() {
        StatisticsImpl.getInstance().sendBuriedData("banner_do_show_callback",
                new BuriedDataBuilder(owner.adSlot.getMid(), Long.parseLong(owner.adItem.slotId),
                        owner.requestId));
        // The eCPM is read from the ad this listener was attached to, not from owner.bannerAd,
        // which a later load replaces.
        owner.notifyShow(ad.getECPM());
    }

    @Override
    public void onBannerAdClick() {
        StatisticsImpl.getInstance().sendBuriedData("banner_do_click_callback",
                new BuriedDataBuilder(owner.adSlot.getMid(), Long.parseLong(owner.adItem.slotId),
                        owner.requestId));
        owner.notifyClick();
    }

    @Override
    public void onBannerAdClose() {
        StatisticsImpl.getInstance().sendBuriedData("banner_do_close_callback",
                new BuriedDataBuilder(owner.adSlot.getMid(), Long.parseLong(owner.adItem.slotId),
                        owner.requestId));
        if (owner.listener != null) {
            owner.listener.onAdDislike(owner.adItem);
            ViewGroup container = owner.listener.getContainer();
            if (container != null) {
                container.removeAllViews();
            }
        }
    }

    @Override
    public void onBannerAdShowError(StarsAdError adError) {
        // The SDK failure is wrapped as code 9914, with a message made of the owner's logTag
        // followed by the SDK's code and message.
        owner.notifyError(StarsAdError.parseErr("9914", owner.logTag + adError.getCode() + "， " + adError.getMsg()));
    }
}
