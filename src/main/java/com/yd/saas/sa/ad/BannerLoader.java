/*
 * Loads a banner through the SDK ad manager and feeds the result into the EventAdBase flow. loadAd
 * builds an AdSlot once the SDK is ready, and the SDK then calls onBannerLoadSuccess or
 * onBannerLoadFail on this object. A successful load attaches a BannerListener and hands the view
 * to the BannerAdView. It then either reports the load or, on a later load, shows the ad at once.
 * showAd adds the view to the container. loadCount, which destroyAd resets, tells a first load
 * from a later one. notifyBidResult passes the auction outcome back to the loaded ad.
 */
package com.yd.saas.sa.ad;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.yd.saas.core.bean.AdSlot;
import com.yd.saas.core.bean.BuriedDataBuilder;
import com.yd.saas.core.bean.StarsAdError;
import com.yd.saas.core.logging.Timber;
import com.yd.saas.core.statistics.StatisticsImpl;
import com.yd.saas.open.api.StarsAdManage;
import com.yd.saas.open.api.banner.StarsBannerAd;
import com.yd.saas.open.logging.StarsLog;
import com.yd.saas.sa.adbase.EventAdBase;
import com.yd.saas.sa.banner.BannerAdView;
import com.yd.saas.sa.bean.BidResult;
import com.yd.saas.sa.ensure.ShowEnsureListener;
import com.yd.saas.sa.util.SdkUtils;

import java.lang.ref.SoftReference;

public class BannerLoader extends EventAdBase implements StarsAdManage.StarsBannerListener {
    public StarsBannerAd bannerAd;
    public AdSlot adSlot;
    public final BannerAdView listener;
    /**
     * Counts successful loads and never exceeds 2. A value of 0 means nothing has loaded since
     * construction or the last destroyAd.
     */
    public int loadCount = 0;

    public BannerLoader(SoftReference<Activity> context, BannerAdView listener) {
        super(context, listener);
        this.listener = listener;
    }

    @Override
    public void notifyBidResult(boolean isWinner, BidResult result) {
        // Without a loaded ad there is nothing to tell, so the result is dropped.
        if (bannerAd != null) {
            if (isWinner) {
                bannerAd.bidingWin(String.valueOf(result.winPrice));
            } else {
                // SdkUtils.intToCode turns the loss reason into the SDK's code, and both prices
                // are sent as strings.
                bannerAd.bidingLoss(SdkUtils.intToCode(result.lossReason), String.valueOf(result.lossPrice));
            }
        }
    }

    @Override
    public void showAd() {
        // The banner view goes into the container given to the SA ad, unless it is already placed.
        ViewGroup container = listener != null ? listener.getContainer() : null;
        View view = bannerAd != null ? bannerAd.getBannerAdView() : null;
        if (container != null && view != null && view.getParent() == null) {
            container.addView(view);
        }
    }

    @Override
    public void destroyAd() {
        try {
            if (bannerAd != null) {
                bannerAd.destroy();
            }
            // The reset makes the next successful load count as a first load, so it is reported
            // through notifyLoadSuccess.
            loadCount = 0;
        } catch (Throwable e) {
            StarsLog.e(e);
        }
    }

    @Override
    public void loadAd() {
        // onReady builds the slot from the item's numeric slot id and stamps it with the request
        // id (requestId), which later statistics use too.
        SdkUtils.initAndLoadAd(this, new LoadCallback() {
            @Override
            public void onReady() {
                StarsAdManage starsAdManage = SdkUtils.getAdManager();
                adSlot = new AdSlot.Builder()
                        .slotId(SdkUtils.parseLongValue(adItem))
                        .build();
                adSlot.setUuid(requestId);
                starsAdManage.loadBannerAd(adSlot,
                        getActivity(), BannerLoader.this);
            }

            @Override
            public void onError(String code, String msg) {
                notifyError(StarsAdError.parseErr(code, msg));
            }
        });
    }

    @Override
    public void onBannerLoadFail(StarsAdError starsAdError) {
        notifyError(StarsAdError.parseErr(starsAdError.getCode(), starsAdError.getMsg()));
    }

    @Override
    public void onBannerLoadSuccess(StarsBannerAd starsBannerAd) {
        try {
            // The count is incremented and then capped, so successive successes give 1, 2, 2 and
            // so on. Only the first success after creation or destroyAd takes the
            // notifyLoadSuccess branch.
            loadCount = Math.min(++loadCount, 2);
            this.bannerAd = starsBannerAd;
            // This check runs after loadCount has changed, so a null ad still counts as a load.
            if (bannerAd == null) {
                notifyError(StarsAdError.parseErr("9901", "广告数据为空"));
                return;
            }
            // Failures during this setup are only logged, and the load is still handled below.
            try {
                if (listener != null) {
                    starsBannerAd.setRefresh(listener.getPosition());

                }
                starsBannerAd.setBannerAdListener(new BannerListener(this, starsBannerAd));
                if (listener != null) {
                    // The view is keyed by the item's posId, or by an empty string when there is
                    // no item.
                    listener.putView(adItem != null ? adItem.posId : "", starsBannerAd.getBannerAdView());
                }
            } catch (Throwable e) {
                StarsLog.e(e);
            }
            // a repeated load (refresh) is shown directly instead of being reported as a new load
            if (loadCount > 1) {
                try {
                    // Marks the item with index 3 before the ShowEnsureListener runs on the main
                    // thread.
                    adItem.index = 3;
                    SdkUtils.runOnMainThread(new ShowEnsureListener(this));
                } catch (Throwable error) {
                    Timber.e(error);
                    notifyError(StarsAdError.parseErr("9902"));
                }
            } else {
                notifyLoadSuccess(bannerAd.getECPM());
            }
            // Needs the adSlot built in loadAd's onReady and an adItem whose slotId parses as a
            // long. A failure here is caught below and reported as 9902, even after the load was
            // already reported.
            StatisticsImpl.getInstance().sendBuriedData("banner_do_load_success", new BuriedDataBuilder(adSlot.getMid(),
                    Long.parseLong(adItem.slotId), requestId));

        } catch (Throwable e) {
            StarsLog.e(e);
            notifyError(StarsAdError.parseErr("9902"));
        }

    }

}
