/*
 * Loads, holds and shows one banner ad, and reloads it on a timer while its view is on screen.
 * loadAd posts a bid request, and the response is stored in bidBean. When the response is unusable
 * or the request fails, a cached ad of type 2 is used instead. startMaterialLoad hands bidBean to
 * the creative downloader, whose result arrives in BannerLoadCallback and marks the ad valid.
 * getBannerAdView then builds the BannerView once from these shared fields; while that view is
 * attached, load and show errors restart the refresh timer instead of reaching the listeners.
 */
package com.yd.saas.sa.stc.banner;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;

import com.google.gson.Gson;
import com.yd.saas.core.CoreConstant;
import com.yd.saas.core.bean.AdSlot;
import com.yd.saas.core.bean.BidBean;
import com.yd.saas.core.bean.BuriedDataBuilder;
import com.yd.saas.core.bean.ConfigBean;
import com.yd.saas.core.bean.StarsAdError;
import com.yd.saas.core.db.impl.DataHelperFactory;
import com.yd.saas.core.http.impl.HttpClientFactory;
import com.yd.saas.core.http.impl.IHttpClient;
import com.yd.saas.core.http.impl.TextResponseHandler;
import com.yd.saas.core.statistics.StatisticsImpl;
import com.yd.saas.core.util.MockUtil;
import com.yd.saas.core.util.ResourcesUtils;
import com.yd.saas.open.api.StarsAdManage;
import com.yd.saas.open.api.StarsAdsSDK;
import com.yd.saas.open.api.banner.StarsBannerAd;
import com.yd.saas.open.logging.StarsLog;
import com.yd.saas.sa.stc.download.ActivityLifecycleDispatcher;
import com.yd.saas.sa.stc.download.BidHelper;
import com.yd.saas.sa.stc.download.CountdownTimer;
import com.yd.saas.sa.stc.download.CreativeDownloader;
import com.yd.saas.sa.stc.download.EventTracker;
import com.yd.saas.sa.stc.download.TimeCounter;

import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;

import org.json.JSONObject;

public class BannerAdImpl implements StarsBannerAd {

    /**
     * Refresh period in seconds. 0 makes startRefreshTimer start nothing, and setRefresh clamps
     * other values into 30 to 120.
     */
    public int refreshSeconds = 30;
    public CountdownTimer refreshTimer;
    public long mid;
    public long slotId;
    public String auctionKey;
    public String adId;
    public String uuid;
    public BidBean bidBean;
    public AdSlot adSlot;
    public StarsAdManage.StarsBannerListener listener;
    public BannerView bannerView;
    public ConfigBean.SlotConfigBean slotConfig;
    public Activity activity;
    /**
     * Set true by BannerLoadCallback once the creative step finishes; getBannerAdView returns null
     * while it is false.
     */
    public boolean valid = false;
    public CreativeDownloader.ResultCallback loadCallback;
    /**
     * Render type chosen by the creative download result and copied into the BannerView;
     * BannerLoadCallback sets 1000 when the download fails.
     */
    public int renderType;
    /**
     * Removed from the view's tree observer in destroy.
     */
    public ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    /**
     * Unregistered from the shared ActivityLifecycleDispatcher in destroy.
     */
    public ActivityLifecycleDispatcher.ActivityStateListener lifecycleListener;

    public BannerAdListener adListener;
    /**
     * Price passed to bidingWin for non-zero charge types; it is copied to bidPriceText only when
     * the view is first built.
     */
    public String winPrice;

    /**
     * Loading starts inside the constructor, so the listener may be called before the caller holds
     * this object; without SDK init the only result is failure 10000.
     */
    public BannerAdImpl(AdSlot adSlot, Activity activity, StarsAdManage.StarsBannerListener listener) {
        if (StarsAdsSDK.isInit()) {
            loadAd(adSlot, activity, listener);
        } else {
            listener.onBannerLoadFail(new StarsAdError("10000", activity.getString(ResourcesUtils.getStringId(activity, "saas_s_no_init_error"))));
        }
    }

    /**
     * Also the refresh entry point, called again by the timer with the stored slot, activity and
     * listener. Results arrive through the HTTP handler callbacks, not as a return value.
     */
    public final void loadAd(AdSlot adSlot, final Activity act, final StarsAdManage.StarsBannerListener starsBannerListener) {
        try {
            slotId = adSlot.getSlotId();
            StarsLog.i(slotId, "banner do load", new Object[0]);
            // 初始化mid
            adSlot.setMid(CoreConstant.MEDIA_ID);
            mid = adSlot.getMid();
            // 初始化uuid
            uuid = adSlot.getUuid();
            // An existing uuid on the slot is kept, so a refresh reusing the same AdSlot reports
            // under the same uuid; only an empty one is replaced by a random UUID.
            if (TextUtils.isEmpty(adSlot.getUuid())) {
                uuid = UUID.randomUUID().toString();
            }
            adSlot.setUuid(uuid);
            this.adSlot = adSlot;
            activity = act;
            listener = starsBannerListener;
            StatisticsImpl.getInstance().sendBuriedData("banner_do_load_action", new BuriedDataBuilder(mid, slotId, uuid));
            // The shared TimeCounter is reset at the start of every load, refreshes included.
            TimeCounter.getInstance().reset();
            StarsLog.i(slotId, String.format(Locale.CHINA, "start ad request mid:%d,slotId:%d", mid, slotId));
            IHttpClient httpClient = HttpClientFactory.getAsyncClient();
            httpClient.addBidHeader();
            // 构建请求数据
            ArrayList<ConfigBean.SlotConfigBean> slotList = new ArrayList<ConfigBean.SlotConfigBean>();
            // The builder fills slotList from SdkInitializer.slotConfigs. A null result is treated
            // as a wrong slot id; otherwise slotConfig is taken from the first entry of the filled
            // list.
            JSONObject requestParams = httpClient.builderBidRequest(adSlot, SdkInitializer.slotConfigs, slotList);
            if (requestParams == null) {
                StarsLog.w(slotId, "广告位ID错误,请检查参数后重试");
                starsBannerListener.onBannerLoadFail(new StarsAdError("23001", act.getString(ResourcesUtils.getStringId(act, "saas_s_slot_id_error"))));
                return;
            }
            slotConfig = slotList.get(0);
            // 创建链接
            URL url = new URL("https", "api.example", "/bid?mid=" + mid);
            // 执行请求
            httpClient.post(url.toString(), requestParams.toString(), true, new TextResponseHandler() {
                @Override
                public void onSuccess(String res) {
                    // The raw body passes through MockUtil first, and everything below works on
                    // the returned text.
                    final String response = MockUtil.getMock(res);
                    try {
                        bidBean = Objects.requireNonNull(new Gson().fromJson(response, BidBean.class));
                    } catch (Exception e) {
                        // A parse failure, or an empty body (parsed to null), falls back to the
                        // cached ad of type 2. 23006 is reported only when that cache is empty.
                        bidBean = DataHelperFactory.getInstance().getCacheAD(2);
                        if (bidBean != null) {
                            startMaterialLoad(BannerAdImpl.this, starsBannerListener);
                        } else {
                            // 解析异常
                            StarsLog.hiddenInPrint().e("banner ad analysis fail, banner ad response:" + response);
                            notifyLoadError("23006", act.getString(ResourcesUtils.getStringId(act, "saas_s_data_analysis_error")));
                        }
                        return;
                    }
                    int code = bidBean.getCode();
                    // 判断广告数据是否完整
                    boolean dataIsOk = code == 0 && BidUtils.hasAds(bidBean) && (
                            (BidUtils.hasVideo(bidBean) && !TextUtils.isEmpty(bidBean.getAds().get(0).getCreative().getAdm().getVideos().get(0).getUrl()))
                                    || (BidUtils.hasImages(bidBean) && !TextUtils.isEmpty(bidBean.getAds().get(0).getCreative().getAdm().getImgs().get(0).getUrl()))
                                    || (BidUtils.hasTitle(bidBean) && !TextUtils.isEmpty(bidBean.getAds().get(0).getCreative().getAdm().getTitle().getText()))
                                    || (BidUtils.hasDesc(bidBean)) && !TextUtils.isEmpty(bidBean.getAds().get(0).getCreative().getAdm().getDesc().getText()))
                                    && bidBean.getAds().get(0).getBidPrice() != 0;
                    if (dataIsOk) {
                        // A usable response is stored as cached ad type 2, and the bean cacheAD
                        // returns replaces the parsed one from here on.
                        bidBean = DataHelperFactory.getInstance().cacheAD(response, 2);
                        startMaterialLoad(BannerAdImpl.this, starsBannerListener);
                        return;
                    }
                    // 使用缓存
                    bidBean = DataHelperFactory.getInstance().getCacheAD(2);
                    if (bidBean != null) {
                        startMaterialLoad(BannerAdImpl.this, starsBannerListener);
                    } else {
                        // With no cache, code 0 means the ad data was incomplete (23006). Any
                        // other code is passed on as the error code itself, so server code 5 is
                        // reported as "5".
                        if (code == 0) {
                            // 数据不完整
                            StarsLog.hiddenInPrint().e("ad no important data, ad response:" + response);
                            notifyLoadError("23006", act.getString(ResourcesUtils.getStringId(act, "saas_s_data_analysis_error")));
                        } else {
                            // 无可用广告
                            StarsLog.w(slotId, "no banner ad fail");
                            notifyLoadError(String.valueOf(code), act.getString(ResourcesUtils.getStringId(act, "saas_s_no_ad_error")));
                        }
                    }
                }

                @Override
                public void onFailure(Throwable error) {
                    // 网络异常，使用缓存数据
                    bidBean = DataHelperFactory.getInstance().getCacheAD(2);
                    if (bidBean != null) {
                        startMaterialLoad(BannerAdImpl.this, starsBannerListener);
                    } else {
                        // 无缓存数据
                        StarsLog.e(error, "banner ad request fail");
                        notifyLoadError("23002", act.getString(ResourcesUtils.getStringId(act, "saas_s_network_error")));
                    }
                }
            });
        } catch (Throwable e) {
            StarsLog.e(e, "banner ad render fail");
            notifyLoadError("23009", "unknow ad load error");
        }
    }

    /**
     * Records the first ad's id and auction key, then starts the creative download; it needs
     * bidBean to hold at least one ad. The callback is also kept in loadCallback so destroy can
     * drop it.
     */
    public static void startMaterialLoad(BannerAdImpl bannerAd, StarsAdManage.StarsBannerListener starsBannerListener) {
        bannerAd.auctionKey = BidHelper.getDspType(bannerAd.bidBean);
        bannerAd.adId = bannerAd.bidBean.getAds().get(0).getId();
        BannerLoadCallback callback = new BannerLoadCallback(bannerAd, starsBannerListener);
        bannerAd.loadCallback = callback;
        CreativeDownloader.SingletonHolder.INSTANCE.requestCreativeDownload(bannerAd.slotId, bannerAd.bidBean, callback);
    }

    /**
     * Static setter used by BannerLoadCallback; returns the value it stored.
     */
    public static boolean setValid(BannerAdImpl bannerAd, boolean valid) {
        bannerAd.valid = valid;
        return valid;
    }

    @Override
    public void bidingWin(String winPrice) {
        try {
            // A win is reported only when the first ad has win URLs. With no slot config or charge
            // type 0, the ad's own bid price is sent and the argument is ignored. Otherwise the
            // argument is sent and kept for display. Errors are only logged.
            if (BidUtils.hasAds(bidBean) && BidUtils.isNotEmpty(bidBean.getAds().get(0).getEvents().getWinUrls())) {
                if (slotConfig == null || slotConfig.getChargeType() == 0) {
                    EventTracker.reportWin(auctionKey, bidBean.getAds().get(0).getEvents().getWinUrls(), String.valueOf(bidBean.getAds().get(0).getBidPrice()));
                } else {
                    EventTracker.reportWin(auctionKey, bidBean.getAds().get(0).getEvents().getWinUrls(), winPrice);
                    this.winPrice = winPrice;
                }
            }
        } catch (Throwable e) {
            StarsLog.e(e);
        }
    }

    @Override
    public void bidingLoss(String loseWinPrice, String loseReason) {
        try {
            if (BidUtils.hasAds(bidBean) && BidUtils.isNotEmpty(bidBean.getAds().get(0).getEvents().getLoseUrls())) {
                EventTracker.reportLose(auctionKey, bidBean.getAds().get(0).getEvents().getLoseUrls(), loseWinPrice, loseReason);
            }
            // Runs whether or not loss URLs exist, updating the cached ad by its id.
            DataHelperFactory.getInstance().updateAdById(adId);
        } catch (Throwable e) {
            StarsLog.e(e);
        }
    }

    @Override
    public int getECPM() {
        // 0 when the bid is not valid, otherwise the first ad's bid price.
        return BidUtils.isValidBid(bidBean) ? bidBean.getAds().get(0).getBidPrice() : 0;
    }

    @Override
    public void destroy() {
        StarsLog.d(slotId, "banner ad destroy");
        // Only an ad that reached startMaterialLoad has an id to update in the cache.
        if (!TextUtils.isEmpty(adId)) {
            DataHelperFactory.getInstance().updateAdById(adId);
        }
        // A tree observer can die once the view is detached, and removing a listener from a dead
        // observer throws, hence the isAlive check.
        if (bannerView != null && layoutListener != null) {
            ViewTreeObserver viewTreeObserver = bannerView.getViewTreeObserver();
            if (viewTreeObserver != null && viewTreeObserver.isAlive()) {
                viewTreeObserver.removeOnGlobalLayoutListener(layoutListener);
            }
            layoutListener = null;
        }
        if (adListener != null) {
            adListener = null;
        }
        if (loadCallback != null) {
            loadCallback = null;
        }
        // The view's references, exposure timer and exposed/clicked flags are cleared, and the
        // field is nulled, so a later getBannerAdView builds a new view.
        if (bannerView != null) {
            if (bannerView.slotConfig != null) {
                bannerView.slotConfig = null;
            }
            if (bannerView.bid != null) {
                bannerView.bid = null;
            }
            if (bannerView.callback != null) {
                bannerView.callback = null;
            }
            if (bannerView.exposureTimer != null) {
                bannerView.exposureTimer.reset();
                bannerView.exposureTimer = null;
            }
            bannerView.exposed = false;
            bannerView.clicked = false;
            bannerView = null;
        }
        if (bidBean != null) {
            bidBean = null;
        }
        if (slotConfig != null) {
            slotConfig = null;
        }
        if (refreshTimer != null) {
            refreshTimer.reset();
            refreshTimer = null;
        }
        if (adSlot != null) {
            adSlot = null;
        }
        // Unregistering from the shared dispatcher stops it from calling back into this destroyed
        // ad.
        if (lifecycleListener != null) {
            ActivityLifecycleDispatcher.getInstance().removeListener(lifecycleListener);
            lifecycleListener = null;
        }
        if (listener != null) {
            listener = null;
        }
        if (activity != null) {
            activity = null;
        }
        // The reset values match a fresh instance, except that adId, auctionKey and uuid become
        // empty strings rather than null. With listener null, later load errors reach no one.
        valid = false;
        refreshSeconds = 30;
        adId = "";
        auctionKey = "";
        uuid = "";
    }

    @Override
    public View getBannerAdView() {
        try {
            // An invalid ad returns null, and the show error goes to adListener only if one is
            // set.
            if (valid) {
                // Built on the first call only; later calls return the same instance until destroy
                // clears it.
                if (bannerView == null) {
                    bannerView = new BannerView(bidBean, adSlot, slotConfig, renderType, new ViewCallback(this) {
                        @Override
                        public void onClose() {
                            // 关闭广告
                            if (adListener != null) {
                                adListener.onBannerAdClose();
                            }
                            StarsLog.d(slotId, "banner ad close");
                            StatisticsImpl.getInstance().sendBuriedData("banner_do_close_action", new BuriedDataBuilder(mid, slotId, uuid));
                            // Closing tears the whole ad down, so showing it again needs a new
                            // load.
                            destroy();
                        }
                    });
                    bannerView.bidPriceText = winPrice;
                }
                // A view that did not render counts as a failed show: its cached ad is deleted so
                // it is not served again, and null is returned.
                if (bannerView.rendered) {
                    return bannerView;
                } else {
                    StarsLog.w(slotId, "banner ad show fail");
                    // 销毁缓存广告
                    DataHelperFactory.getInstance().deleteAdById(adId);
                    if (adListener != null) {
                        notifyShowError("23004", activity.getString(ResourcesUtils.getStringId(activity, "saas_s_render_error")));
                    }
                    return null;
                }
            } else {
                StarsLog.w(slotId, "banner ad show fail");
                if (adListener != null) {
                    notifyShowError("23004", activity.getString(ResourcesUtils.getStringId(activity, "saas_s_banner_no_ad_error")));
                }
                return null;
            }
        } catch (Throwable e) {
            StarsLog.e(e, "banner ad render fail");
            // 销毁缓存广告
            DataHelperFactory.getInstance().deleteAdById(adId);
            if (adListener != null) {
                notifyShowError("23004", "unknow ad show error");
            }
            return null;
        }
    }

    public final void startRefreshTimer() {
        // Zero or negative periods start no timer. An existing timer is reset first, so this
        // object runs one countdown at a time. For example, 30 seconds gives 30 * 1000L = 30000
        // ms, the L keeping the product in long.
        if (refreshSeconds > 0) {
            if (refreshTimer != null) {
                refreshTimer.reset();
                refreshTimer = null;
            }
//        刷新倒计时开始
            refreshTimer = new CountdownTimer(refreshSeconds * 1000L) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                // The reload reuses the stored AdSlot, so it keeps the uuid set by the first load.
                @Override
                public void onFinish() {
                    // 重新下载广告
                    loadAd(adSlot, activity, listener);
                }
            };
            StarsLog.i(slotId, "start refresh timer");
            refreshTimer.start();
        }
    }

    @Override
    public boolean isValid() {
        return valid;
    }

    @Override
    public void setBannerAdListener(BannerAdListener adListener) {
        this.adListener = adListener;
    }

    @Override
    public void setRefresh(int refreshSeconds) {
        // Any non-zero value is clamped into 30..120: 10 gives 30, 200 gives 120 and -5 gives 30.
        // 0 stays 0, which disables refresh.
        this.refreshSeconds = refreshSeconds;
        if (refreshSeconds != 0) {
            if (this.refreshSeconds < 30) {
                this.refreshSeconds = 30;
            }
            if (this.refreshSeconds > 120) {
                this.refreshSeconds = 120;
            }
        }
    }

    /**
     * The banner view's callback: it gives the view (and the lifecycle handler) its ad, and tells
     * the ad of a close.
     */
    public static class ViewCallback implements BannerView.Callback {
        public final BannerAdImpl bannerAd;

        public ViewCallback(BannerAdImpl bannerAd) {
            this.bannerAd = bannerAd;
        }

        /**
         * The base onClose does nothing; getBannerAdView overrides it to notify adListener and
         * destroy the ad.
         */
        @Override
        public void onClose() {
        }
    }

    public final void notifyLoadError(String errorCode, String msg) {
        // An attached view means this is a refresh, so failures retry on the timer and the
        // listener is not told. After destroy (listener null) no one is told.
        if (bannerView != null && bannerView.getParent() != null) {
            // 刷新
            startRefreshTimer();
        } else if (listener != null) {
            listener.onBannerLoadFail(new StarsAdError(errorCode, msg));
        }
    }

    /**
     * Same routing as notifyLoadError: an attached view turns the show error into a refresh.
     * Otherwise adListener is called directly, so callers check it for null first.
     */
    public final void notifyShowError(String errorCode, String msg) {
        if (bannerView != null && bannerView.getParent() != null) {
            // 刷新
            startRefreshTimer();
        } else {
            adListener.onBannerAdShowError(new StarsAdError(errorCode, msg));
        }
    }

}
