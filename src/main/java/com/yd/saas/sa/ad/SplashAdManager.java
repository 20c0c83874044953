/*
 * Loads and shows a splash ad through the ad SDK. loadAd runs SDK setup. Once setup is ready, it
 * requests the ad with a slot built from the item's slot id and request id, naming this manager as
 * listener. Load success stores the ad, attaches a SplashAdEventListener, reports success with its
 * eCPM and sends a statistics event. showAd then draws the ad into a container.
 */
package com.yd.saas.sa.ad;

import android.app.Activity;

import com.yd.saas.core.bean.AdSlot;
import com.yd.saas.core.bean.BuriedDataBuilder;
import com.yd.saas.core.bean.StarsAdError;
import com.yd.saas.core.statistics.StatisticsImpl;
import com.yd.saas.open.api.StarsAdManage;
import com.yd.saas.open.api.splash.StarsSplashAd;
import com.yd.saas.sa.adbase.SplashAdBase;
import com.yd.saas.sa.bean.BidResult;
import com.yd.saas.sa.splash.SplashContainer;
import com.yd.saas.sa.util.SdkUtils;

import java.lang.ref.SoftReference;

public class SplashAdManager extends SplashAdBase implements StarsAdManage.StarsSplashListener {
    /**
     * Null until onSplashLoadSuccess; showAd, destroyAd and notifyBidResult skip their work while
     * it is null.
     */
    public StarsSplashAd splashAd;
    public String uuid;
    public AdSlot adSlot;


    public SplashAdManager(SoftReference<Activity> softReference, SplashContainer iEvent) {
        super(softReference, iEvent);
    }

    /**
     * Does nothing until an ad has loaded. A win reports winPrice; a loss reports the mapped
     * loss reason and the winning price as strings.
     */
    @Override
    public void notifyBidResult(boolean isWin, BidResult bidResult) {
        if (splashAd != null) {
            if (isWin) {
                splashAd.bidingWin(String.valueOf(bidResult.winPrice));
            } else {
                splashAd.bidingLoss(SdkUtils.intToCode(bidResult.lossReason), String.valueOf(bidResult.lossPrice));
            }
        }
    }

    @Override
    public void destroyAd() {
        if (splashAd != null) {
            splashAd.destroy();
        }
    }

    @Override
    public void loadAd() {
        SdkUtils.initAndLoadAd(this, new LoadCallback() {
            @Override
            public void onReady() {
                // Set before the request so the slot, the statistics and the listener events share
                // one id.
                uuid = requestId;
                StarsAdManage adManager = SdkUtils.getAdManager();
                adSlot = new AdSlot.Builder().slotId(SdkUtils.parseLongValue(adItem)).build();
                adSlot.setUuid(uuid);
                // The result returns to onSplashLoadSuccess or onSplashLoadFail on this manager.
                adManager.loadSplashAd( adSlot,getActivity(), SplashAdManager.this);
            }

            @Override
            public void onError(String code, String msg) {
                notifyError(StarsAdError.parseErr(code, msg));
            }
        });
    }

    @Override
    public void showAd() {
        if (splashAd != null) {
            Activity activity = getActivity();
            // A container fetched from the event replaces the stored one just before showing;
            // without an event, the base class's container is used as it is.
            if (event != null) {
                container = event.getContainer();
            }
            splashAd.showAd(activity, container);
        }
    }

    @Override
    public void onSplashLoadSuccess(StarsSplashAd ad) {
        splashAd = ad;
        // The listener reads splashAd back through this manager, so the field is assigned before
        // the listener is attached.
        splashAd.setSplashAdListener(new SplashAdEventListener(this));
        notifyLoadSuccess(splashAd.getECPM());
        // adSlot was built in onReady before the request, so it is set here.
        StatisticsImpl.getInstance().sendBuriedData("splash_do_load_success", new BuriedDataBuilder(adSlot.getMid(), Long.parseLong(adItem.slotId), uuid));

    }

    @Override
    public void onSplashLoadFail(StarsAdError adError) {
        notifyError(StarsAdError.parseErr(adError.getCode(), adError.getMsg()));
    }
}
