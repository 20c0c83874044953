/*
 * Loads one interstitial ad for a slot and shows it on demand. load builds a bid request from the
 * slot configs and posts it, and it falls back to a locally cached ad when the request fails or
 * the response is unusable. requestVideoCache then hands the bid to CreativeDownloader, and
 * InterstitialLoadCallback marks the ad ready once the image creatives arrive. showAd works only
 * after that point: it builds one InterstitialDialog and reuses it. InterstitialLoadCallback,
 * InterstitialEventListener and LifecycleCallbackAdapter read and write this object's public
 * fields directly, and destroy clears them.
 */
package com.yd.saas.sa.stc.banner;

import android.app.Activity;
import android.text.TextUtils;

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
import com.yd.saas.open.api.interstitial.StarsInterstitialAd;
import com.yd.saas.open.logging.StarsLog;
import com.yd.saas.sa.stc.download.ActivityLifecycleDispatcher;
import com.yd.saas.sa.stc.download.EventTracker;
import com.yd.saas.sa.stc.download.BidHelper;
import com.yd.saas.sa.stc.download.CreativeDownloader;
import com.yd.saas.sa.stc.download.TimeCounter;
import com.yd.saas.interstitial.InterstitialDialog;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 插屏
 */
public class InterstitialAdImpl implements StarsInterstitialAd {

    /**
     * Holds the state of one interstitial load. Fields are public because InterstitialLoadCallback,
     * InterstitialEventListener and LifecycleCallbackAdapter read and write them directly.
     */
    public Activity activity;
    public BidBean bidBean;
    public long slotId;
    public long mid;
    public boolean ready;
    public String adId;
    public String bidToken;
    public String uuid;
    public boolean videoCached;
    public InterstitialAdListener listener;
    public InterstitialDialog adView;
    public ConfigBean.SlotConfigBean slotConfig;
    public CreativeDownloader.SimpleCallback downloadCallback;
    public CreativeDownloader.FileDownloadCallback videoCallback;
    /**
     * Copied into the dialog's mediaType on every show, so it reflects how far video caching has
     * got at that moment.
     */
    public int videoState = 0;// 0为无视频，1为缓存完成状态，2为缓存中状态
    public AdSlot adSlot;
    public ActivityLifecycleDispatcher.ActivityStateListener lifecycleListener;

    /**
     * When the SDK is not initialised, the failure is reported synchronously, so the listener can
     * fire before the constructor returns.
     */
    public InterstitialAdImpl(AdSlot adSpace, Activity activity, StarsAdManage.StarsInterstitialListener listener) {
        if (StarsAdsSDK.isInit()) {
            load(adSpace, activity, listener);
        } else {
            listener.onInterstitialLoadFail(new StarsAdError("10000",
                    activity.getString(ResourcesUtils.getStringId(activity, "saas_s_no_init_error"))));
        }
    }

    /**
     * 数据加载及请求
     *
     * @param adSlot
     * @param activity
     * @param listener
     */
    public final void load(AdSlot adSlot, Activity activity, final StarsAdManage.StarsInterstitialListener listener) {
        try {
            this.slotId = adSlot.getSlotId();
            StarsLog.i(slotId, "interstitial do load", new Object[]{});

            // Overwrites any media id the caller set, and mid is read back from the slot so both
            // agree.
            adSlot.setMid(CoreConstant.MEDIA_ID);
            this.mid = adSlot.getMid();
            this.uuid = adSlot.getUuid();

            // A caller-supplied uuid is kept; only an empty one is replaced. It is written back to
            // the slot so the request and the statistics events share one id.
            if (TextUtils.isEmpty(adSlot.getUuid())) {
                uuid = UUID.randomUUID().toString();
            }
            adSlot.setUuid(uuid);

            this.adSlot = adSlot;

            this.activity = activity;

            StatisticsImpl.getInstance().sendBuriedData("interstitial_do_load_action",
                    new BuriedDataBuilder(mid, slotId, uuid));

            // Clears the shared timer that LifecycleCallbackAdapter uses for deeplink durations,
            // so timing from an earlier ad is not carried over.
            TimeCounter.getInstance().reset();

            StarsLog.i(slotId, String.format(Locale.CHINA, "start ad request mid:%d,slotId:%d", mid, slotId));

            IHttpClient httpClient = HttpClientFactory.getAsyncClient();
            httpClient.addBidHeader();
            List<ConfigBean.SlotConfigBean> adSpaceList = new ArrayList<>();
            // The builder fills adSpaceList with the matching slot configs; a null result means
            // the slot was not found, and no request is sent.
            JSONObject jsonObject = httpClient.builderBidRequest(adSlot, SdkInitializer.slotConfigs, adSpaceList);
            if (jsonObject == null) {
                StarsLog.w(slotId, "广告位ID错误,请检查参数后重试");
                listener.onInterstitialLoadFail(new StarsAdError("21001",
                        activity.getString(ResourcesUtils.getStringId(activity, "saas_s_slot_id_error"))));
                return;
            } else {
                // Uses the first matched config, which assumes the builder added at least one
                // entry whenever it returned a request.
                slotConfig = adSpaceList.get(0);
            }

            String url;
            URL uri = new URL("https", "rtb.platform.example", "/bid?mid=" + mid);
            url = uri.toString();
            // The listener passed to load is captured here, so load results go to it and not to
            // the listener field.
            httpClient.post(url, jsonObject.toString(), true, new TextResponseHandler() {
                @Override
                public void onSuccess(String content) {
                    String mockData = MockUtil.getMock(content);
                    try {
                        // An empty body parses to null and is taken as a parse failure.
                        bidBean = Objects.requireNonNull(new Gson().fromJson(mockData, BidBean.class));
                    } catch (Exception e) {
                        // When the body cannot be parsed, a previously cached ad is used if one
                        // exists and goes through the same download path as a fresh bid.
                        bidBean = DataHelperFactory.getInstance().getCacheAD(3);
                        if (bidBean != null) {
                            requestVideoCache(InterstitialAdImpl.this, listener);
                        } else {
                            StarsLog.hiddenInPrint().e("interstitial ad analysis fail,interstitial ad response:" + mockData);
                            listener.onInterstitialLoadFail(new StarsAdError("21006", activity.getString(ResourcesUtils.getStringId(activity, "saas_s_data_analysis_error"))));
                        }
                        return;
                    }
                    // A bid is accepted only when it has ads and code 0. For example, code 0 with
                    // no ads falls to the cache and otherwise reports a data error, while code 5
                    // falls to the cache and otherwise reports a no-ad error carrying 5.
                    if (BidUtils.hasAds(bidBean) && bidBean.getCode() == 0) {
                        // Stores the raw response, and the returned bean replaces the parsed one
                        // from here on.
                        bidBean = DataHelperFactory.getInstance().cacheAD(mockData, 3);
                        requestVideoCache(InterstitialAdImpl.this, listener);
                    } else {
                        // The code is saved first because the cache lookup overwrites bidBean and
                        // may leave it null.
                        int code = bidBean.getCode();
                        bidBean = DataHelperFactory.getInstance().getCacheAD(3);
                        if (bidBean != null) {
                            requestVideoCache(InterstitialAdImpl.this, listener);
                        } else {
                            if (code == 0) {
                                StarsLog.hiddenInPrint().e("ad no important data, ad response:" + mockData);
                                listener.onInterstitialLoadFail(new StarsAdError("21006", activity.getString(ResourcesUtils.getStringId(activity, "saas_s_data_analysis_error"))));
                            } else {
                                StarsLog.w(slotId, "no ad fail");
                                listener.onInterstitialLoadFail(new StarsAdError(code, activity.getString(ResourcesUtils.getStringId(activity, "saas_s_no_ad_error"))));
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Throwable error) {
                    // A network failure also falls back to the cached ad before any error is
                    // reported.
                    bidBean = DataHelperFactory.getInstance().getCacheAD(3);
                    if (bidBean != null) {
                        requestVideoCache(InterstitialAdImpl.this, listener);
                    } else {
                        StarsLog.w(slotId, error, "interstitial ad load fail");
                        listener.onInterstitialLoadFail(new StarsAdError("21002", activity.getString(ResourcesUtils.getStringId(activity, "saas_s_network_error"))));
                    }
                }
            });
        } catch (Throwable t) {
            // Catches anything thrown while building and sending the request, for example from URL
            // construction or the resource lookups.
            StarsLog.e(t, "interstitial ad load fail");
            listener.onInterstitialLoadFail(new StarsAdError("21008", "unknow ad load error"));
        }
    }

    /**
     * Expects bidBean to hold at least one ad. Only the first ad supplies the token and id. Ready
     * is set later by InterstitialLoadCallback, after the image creatives download.
     */
    public static void requestVideoCache(InterstitialAdImpl ad, StarsAdManage.StarsInterstitialListener listener) {
        // The token is used later for win and loss reports and is passed to the dialog.
        ad.bidToken = BidHelper.getDspType(ad.bidBean);

        // Only the first ad supplies adId, which keys the cache updates, error counts and deletes.
        ad.adId = ad.bidBean.getAds().get(0).getId();

        // Runs before the download request so that the download sees the adjusted bean.
        BidHelper.replaceVideoCoverImage(ad.bidBean);

        // Kept in a field so that destroy can drop it, although the downloader still holds the
        // reference passed to it.
        ad.downloadCallback = new InterstitialLoadCallback(ad, listener);

        CreativeDownloader.SingletonHolder.INSTANCE.requestImageDownload(ad.slotId, ad.bidBean,
                ad.downloadCallback);
    }

    /**
     * 控制广告展示
     */
    @Override
    public void showAd() {
        // Uses the activity held from load. The dialog is created on the first successful show and
        // reused afterwards.
        try {
            if (activity == null) {
                if (listener != null) {
                    listener.onInterstitialAdShowError(new StarsAdError("21003", "activity is null,check activity"));
                }
                return;
            }
            if (ready) {
                if (adView == null) {

                    adView = new InterstitialDialog(activity, bidBean, slotConfig, adSlot, bidToken, new InterstitialEventListener(InterstitialAdImpl.this, activity));
                }

                adView.mediaType = videoState;
                adView.show();
            } else {
                StarsLog.w(slotId, "interstitial ad show fail");
                if (listener != null) {
                    listener.onInterstitialAdShowError(new StarsAdError("21003", activity.getString(ResourcesUtils.getStringId(activity, "saas_s_interstitial_no_ad_error"))));
                }
            }
        } catch (Throwable t) {
            StarsLog.e(t, "interstitial ad showAd fail");
            if (adView != null && adView.isShowing()) {
                adView.dismiss();
            }
            // After a show error, the ad is removed from the cache so that a fallback cannot serve
            // it again.
            DataHelperFactory.getInstance().deleteAdById(adId);
            if (listener != null) {
                listener.onInterstitialAdShowError(new StarsAdError("21004", "unknow ad show error"));
            }
        }
    }

    /**
     * 控制广告展示
     */
    @Override
    public void showAd(Activity activity) {
        // Same as showAd, except that it replaces the held activity first. A dialog that already
        // exists keeps the activity it was built with.
        try {
            if (activity == null) {
                if (listener != null) {
                    listener.onInterstitialAdShowError(new StarsAdError("21003", "activity is null,check activity"));
                }
                return;
            }
            this.activity = activity;
            if (ready) {
                if (adView == null) {

                    adView = new InterstitialDialog(activity, bidBean, slotConfig, adSlot, bidToken, new InterstitialEventListener(InterstitialAdImpl.this, activity));
                }

                adView.mediaType = videoState;
                adView.show();
            } else {
                StarsLog.w(slotId, "interstitial ad show fail");
                if (listener != null) {
                    listener.onInterstitialAdShowError(new StarsAdError("21003", activity.getString(ResourcesUtils.getStringId(activity, "saas_s_interstitial_no_ad_error"))));
                }
            }
        } catch (Throwable t) {
            StarsLog.e(t, "interstitial ad showAd fail");
            if (adView != null && adView.isShowing()) {
                adView.dismiss();
            }
            DataHelperFactory.getInstance().deleteAdById(adId);
            if (listener != null) {
                listener.onInterstitialAdShowError(new StarsAdError("21004", "unknow ad show error"));
            }
        }
    }

    @Override
    public void bidingLoss(String winnerPrice, String reason) {
        try {
            // The loser report is sent only when the first ad has lose URLs, but the cached ad
            // record is updated either way.
            if (BidUtils.hasEvents(bidBean) && BidUtils.isNotEmpty(bidBean.getAds().get(0).getEvents().getLoseUrls())) {
                EventTracker.reportLose(bidToken, bidBean.getAds().get(0).getEvents().getLoseUrls(), winnerPrice, reason);
            }
            DataHelperFactory.getInstance().updateAdById(adId);
        } catch (Throwable t) {
            StarsLog.e(t);
        }
    }

    @Override
    public void bidingWin(String clearPrice) {
        try {
            if (BidUtils.hasEvents(bidBean) && BidUtils.isNotEmpty(bidBean.getAds().get(0).getEvents().getWinUrls())) {
                // A slot with a nonzero charge type reports the caller's clearPrice. Otherwise the
                // ad's own bid price is reported, so a bid price of 150 is sent as "150".
                if (slotConfig != null && slotConfig.getChargeType() != 0) {
                    EventTracker.reportWin(bidToken, bidBean.getAds().get(0).getEvents().getWinUrls(), clearPrice);
                } else {
                    EventTracker.reportWin(bidToken, bidBean.getAds().get(0).getEvents().getWinUrls(), String.valueOf(bidBean.getAds().get(0).getBidPrice()));
                }
            }
        } catch (Throwable t) {
            StarsLog.e(t);
        }
    }

    @Override
    public void destroy() {
        // Can be called more than once: adId is reset to an empty string, so the cache update runs
        // only the first time. After this call isValid is false and showAd reports a null
        // activity.
        StarsLog.d(slotId, "interstitial ad destroy");
        if (!TextUtils.isEmpty(adId)) {
            DataHelperFactory.getInstance().updateAdById(adId);
        }
        if (listener != null) listener = null;
        if (downloadCallback != null) downloadCallback = null;
        if (videoCallback != null) videoCallback = null;
        if (lifecycleListener != null) {
            ActivityLifecycleDispatcher.getInstance().removeListener(lifecycleListener);
            lifecycleListener = null;
        }
        if (adView != null) {
            adView.release();
            adView = null;
        }
        // InterstitialLoadCallback keeps its own reference to this object and to the load
        // listener, so a download still in flight can still call them.
        if (bidBean != null) bidBean = null;
        if (slotConfig != null) slotConfig = null;
        if (activity != null) activity = null;
        ready = false;
        videoCached = false;
        adId = "";
        bidToken = "";
        uuid = "";
    }

    @Override
    public int getECPM() {
        // Returns 0 whenever BidUtils.hasAds is false, including after destroy.
        if (BidUtils.hasAds(bidBean)) {
            return bidBean.getAds().get(0).getBidPrice();
        }
        return 0;
    }

    /**
     * 判断广告是否有效
     *
     * @return
     */
    @Override
    public boolean isValid() {
        // True only from a successful creative download until destroy.
        return ready;
    }

    /**
     * 设置广告状态信息的事件监听
     *
     * @param listener
     */
    @Override
    public void setInterstitialAdListener(InterstitialAdListener listener) {
        // This listener receives show errors and close events; load results go to the listener
        // given to the constructor.
        this.listener = listener;
    }
}
