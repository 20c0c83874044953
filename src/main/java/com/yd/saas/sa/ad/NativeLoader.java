/*
 * Loads a native express ad through the SDK ad manager on top of NativeExpressAdBase. loadAd waits
 * for SDK init and builds an AdSlot from the item's numeric slot id and the request id. It then
 * asks for an ad at the width the event listener supplies, with this object as the load listener.
 * A success stores the ad, attaches a NativeExpressListener and reports the ad's eCPM. showAd
 * binds the ad to the listener's container, and destroyAd releases it.
 */
package com.yd.saas.sa.ad;

import android.app.Activity;

import com.yd.saas.core.bean.AdSlot;
import com.yd.saas.core.bean.BuriedDataBuilder;
import com.yd.saas.core.bean.StarsAdError;
import com.yd.saas.core.statistics.StatisticsImpl;
import com.yd.saas.open.api.StarsAdManage;
import com.yd.saas.open.api.nativeexpress.StarsNativeExpressAd;
import com.yd.saas.sa.adbase.NativeExpressAdBase;
import com.yd.saas.sa.bean.BidResult;
import com.yd.saas.sa.express.NativeExpressEvent;
import com.yd.saas.sa.util.SdkUtils;

import java.lang.ref.SoftReference;

public class NativeLoader extends NativeExpressAdBase implements StarsAdManage.StarsNativeExpressListener {
    public final NativeExpressEvent listener;
    public StarsNativeExpressAd nativeAd;
    public AdSlot adSlot;

    public NativeLoader(SoftReference<Activity> context, NativeExpressEvent event) {
        super(context, event);
        this.listener = event;
    }

    @Override
    public void notifyBidResult(boolean isWinner, BidResult result) {
        // The result is dropped when nothing has loaded.
        if (nativeAd != null) {
            if(isWinner) {
                nativeAd.bidingWin(String.valueOf(result.winPrice));
            } else {
                nativeAd.bidingLoss(SdkUtils.intToCode(result.lossReason), String.valueOf(result.lossPrice));
            }
        }
    }

    @Override
    public void destroyAd() {
        if (nativeAd != null) {
            nativeAd.destroy();
        }
    }

    @Override
    public void loadAd() {
        SdkUtils.initAndLoadAd(this, new LoadCallback() {
            @Override
            public void onReady() {
                StarsAdManage starsAdManage = SdkUtils.getAdManager();
                adSlot = new AdSlot.Builder()
                        .slotId(SdkUtils.parseLongValue(adItem))
                        .build();
                adSlot.setUuid(requestId);
                starsAdManage.loadNativeExpressAd(adSlot,
                        getActivity(), listener.getExpressWidth(), NativeLoader.this);
            }

            @Override
            public void onError(String code, String msg) {
                notifyError(StarsAdError.parseErr(code, msg));
            }
        });
    }

    @Override
    public void showAd() {
        if (nativeAd != null) {
            // Does nothing before a successful load.
            nativeAd.bindView(listener.getContainer());
        }
    }

    @Override
    public void onNativeExpressLoadFail(StarsAdError starsAdError) {
        notifyError(StarsAdError.parseErr(starsAdError.getCode(), starsAdError.getMsg()));
    }

    @Override
    public void onNativeExpressLoadSuccess(StarsNativeExpressAd ad) {
        this.nativeAd = ad;
        ad.setNativeExpressAdListener(new NativeExpressListener(this));
        notifyLoadSuccess(ad.getECPM());
        // adSlot was set in onReady before the load started. slotId must parse as a long.
        StatisticsImpl.getInstance().sendBuriedData("native_express_do_load_success",
                new BuriedDataBuilder(adSlot.getMid(),
                        Long.parseLong(adItem.slotId), requestId));
    }


}
