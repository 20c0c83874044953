package com.yd.saas.sa.stc.banner;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;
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
import com.yd.saas.nativeexpress.NativeExpressAdView;
import com.yd.saas.open.api.StarsAdManage;
import com.yd.saas.open.api.StarsAdsSDK;
import com.yd.saas.open.api.nativeexpress.StarsNativeExpressAd;
import com.yd.saas.open.logging.StarsLog;
import com.yd.saas.sa.stc.ad.VisibilityCheckTask;
import com.yd.saas.sa.stc.download.BidHelper;
import com.yd.saas.sa.stc.download.CreativeDownloader;
import com.yd.saas.sa.stc.download.EventTracker;
import com.yd.saas.sa.stc.download.TimeCounter;

import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Native express (template) ad: bid request, parse, cache (type 5), creative download, then
 * bindView renders the slot's template in a NativeExpressAdView. Error codes start with 24.
 */
public class NativeExpressAdImpl implements StarsNativeExpressAd {
    public String adId;
    public long mid;
    public long slotId;
    public String uuid;
    public String reportKey;
    public String winPrice;
    public int width;
    public int sourceType;
    public boolean valid = false;

    public AdSlot adSlot;
    public Activity activity;
    public BidBean bidBean;
    public ConfigBean.SlotConfigBean slotConfig;
    public StarsAdManage.StarsNativeExpressListener listener;
    public NativeExpressAdListener expressAdListener;
    public CreativeDownloader.ResultCallback loadCallback;

    public NativeExpressAdView expressView;
    public VisibilityCheckTask visibilityCheckTask;
    public ViewTreeObserver.OnScrollChangedListener scrollChangedListener;
    public ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;

    public NativeExpressAdImpl(AdSlot adSlot, Activity activity, int width, StarsAdManage.StarsNativeExpressListener listener) {
        if (StarsAdsSDK.isInit()) {
            loadAd(adSlot, activity, width, listener);
        } else {
            listener.onNativeExpressLoadFail(new StarsAdError("10000",
                    activity.getString(ResourcesUtils.getStringId(activity, "saas_s_no_init_error"))));
        }
    }

    public final void loadAd(final AdSlot slot, final Activity act, int width, final StarsAdManage.StarsNativeExpressListener listener) {
        try {
            slotId = slot.getSlotId();
            StarsLog.i(slotId, "native express do load");
            slot.setMid(CoreConstant.MEDIA_ID);
            mid = slot.getMid();
            uuid = slot.getUuid();
            if (TextUtils.isEmpty(slot.getUuid())) {
                uuid = UUID.randomUUID().toString();
            }
            slot.setUuid(uuid);
            this.adSlot = slot;
            this.activity = act;
            this.width = width;
            this.listener = listener;

            StatisticsImpl.getInstance().sendBuriedData("native_express_do_load_action", new BuriedDataBuilder(mid, slotId, uuid));
            TimeCounter.getInstance().reset();
            StarsLog.i(slotId, String.format(Locale.CHINA, "start ad request mid:%d,slotId:%d", mid, slotId));
            IHttpClient asyncClient = HttpClientFactory.getAsyncClient();
            asyncClient.addBidHeader();
            ArrayList<ConfigBean.SlotConfigBean> slotConfigBeans = new ArrayList<>();
            JSONObject bidObject = asyncClient.builderBidRequest(slot, SdkInitializer.slotConfigs, slotConfigBeans);
            if (null == bidObject) {
                StarsLog.w(slotId, "广告位ID错误,请检查参数后重试");
                listener.onNativeExpressLoadFail(new StarsAdError("24001",
                        act.getString(ResourcesUtils.getStringId(act, "saas_s_slot_id_error"))));
                return;
            }
            slotConfig = slotConfigBeans.get(0);

            URL url = new URL("https", "rtb.example", "/bid?mid=" + mid);
            asyncClient.post(url.toString(), bidObject.toString(), true, new TextResponseHandler() {
                @Override
                public void onSuccess(String response) {
                    String mockAd = MockUtil.getMock(response);
                    try {
                        // An empty body parses to null and is taken as a parse failure.
                        bidBean = Objects.requireNonNull(new Gson().fromJson(mockAd, BidBean.class));
                    } catch (Exception e) {
                        bidBean = DataHelperFactory.getInstance().getCacheAD(5);
                        if (null != bidBean) {
                            startMaterialLoad();
                        } else {
                            StarsLog.hiddenInPrint().e(e, "native express ad analysis fail,response:" + mockAd);
                            listener.onNativeExpressLoadFail(new StarsAdError("24006",
                                    act.getString(ResourcesUtils.getStringId(act, "saas_s_data_analysis_error"))));
                        }
                        return;
                    }
                    if (AdUtils.hasAds(bidBean) && bidBean.getCode() == 0) {
                        bidBean = DataHelperFactory.getInstance().cacheAD(mockAd, 5);
                        startMaterialLoad();
                        return;
                    }
                    int code = bidBean.getCode();
                    bidBean = DataHelperFactory.getInstance().getCacheAD(5);
                    if (null != bidBean) {
                        startMaterialLoad();
                    } else if (code == 0) {
                        StarsLog.hiddenInPrint().e("ad no important data, ad response:" + mockAd);
                        listener.onNativeExpressLoadFail(new StarsAdError("24006",
                                act.getString(ResourcesUtils.getStringId(act, "saas_s_data_analysis_error"))));
                    } else {
                        StarsLog.w(slotId, "no ad fail");
                        listener.onNativeExpressLoadFail(new StarsAdError(code,
                                act.getString(ResourcesUtils.getStringId(act, "saas_s_no_ad_error"))));
                    }
                }

                @Override
                public void onFailure(Throwable th) {
                    bidBean = DataHelperFactory.getInstance().getCacheAD(5);
                    if (null != bidBean) {
                        startMaterialLoad();
                    } else {
                        StarsLog.w(slotId, th, "native express ad request fail");
                        listener.onNativeExpressLoadFail(new StarsAdError("24002",
                                act.getString(ResourcesUtils.getStringId(act, "saas_s_network_error"))));
                    }
                }
            });
        } catch (Throwable e) {
            StarsLog.e(e, "native express ad load fail");
            listener.onNativeExpressLoadFail(new StarsAdError("24009", "unknow ad load error"));
        }
    }

    /**
     * Downloads images, video and icon; the downloader's result code becomes the view's
     * sourceType. loadCallback keeps the weakly held callback reachable.
     */
    public final void startMaterialLoad() {
        reportKey = BidHelper.getDspType(bidBean);
        adId = bidBean.getAds().get(0).getId();
        loadCallback = new CreativeDownloader.ResultCallback() {
            @Override
            public void onResult(int type) {
                sourceType = type;
                valid = true;
                StarsLog.i(slotId, "native express ad load success");
                EventTracker.randomizeVersionIndex();
                if (listener != null) {
                    listener.onNativeExpressLoadSuccess(NativeExpressAdImpl.this);
                }
            }

            @Override
            public void onFailure() {
                StarsLog.w(slotId, "native express ad download fail");
                if (listener != null && activity != null) {
                    listener.onNativeExpressLoadFail(new StarsAdError("24005",
                            activity.getString(ResourcesUtils.getStringId(activity, "saas_s_download_error"))));
                }
            }
        };
        CreativeDownloader.SingletonHolder.INSTANCE.requestCreativeDownload(slotId, bidBean, loadCallback);
    }

    @Override
    public void setNativeExpressAdListener(NativeExpressAdListener listener) {
        this.expressAdListener = listener;
    }

    /**
     * Renders the template into the container, replacing its children. The show is reported when
     * the view is attached to the window.
     */
    @Override
    public void bindView(ViewGroup container) {
        try {
            if (!valid) {
                StarsLog.w(slotId, "native express ad show fail");
                notifyShowError("24003", activity.getString(ResourcesUtils.getStringId(activity, "saas_s_no_ad_error")));
                return;
            }
            if (container == null) {
                notifyShowError("24008", "ad show fail viewGroup is null");
                return;
            }
            Activity containerActivity = AdUtils.getActivity(container);
            if (containerActivity != null) {
                activity = containerActivity;
            }
            if (width <= 0) {
                width = container.getWidth() > 0 ? container.getWidth() : activity.getResources().getDisplayMetrics().widthPixels;
            }
            if (expressView == null) {
                expressView = new NativeExpressAdView(activity, bidBean, slotConfig, adSlot, width, sourceType, reportKey, new AdEndHandler(this));
            }
            if (!expressView.rendered) {
                StarsLog.w(slotId, "native express ad render fail");
                DataHelperFactory.getInstance().deleteAdById(adId);
                notifyShowError("24004", activity.getString(ResourcesUtils.getStringId(activity, "saas_s_render_error")));
                return;
            }
            expressView.price = winPrice;
            expressView.attachFragment();
            if (expressView.getParent() instanceof ViewGroup) {
                ((ViewGroup) expressView.getParent()).removeView(expressView);
            }
            container.removeAllViews();
            container.addView(expressView);
        } catch (Throwable e) {
            StarsLog.e(e, "native express ad render fail");
            DataHelperFactory.getInstance().deleteAdById(adId);
            notifyShowError("24004", "unknow ad show error");
        }
    }

    public final void notifyShowError(String code, String msg) {
        if (expressAdListener != null) {
            expressAdListener.onNativeExpressAdShowError(new StarsAdError(code, msg));
        }
    }

    @Override
    public void bidingWin(String secondPrice) {
        try {
            winPrice = secondPrice;
            if (AdUtils.hasEvents(bidBean) && AdUtils.isNotEmpty(bidBean.getAds().get(0).getEvents().getWinUrls())) {
                if (null == slotConfig || slotConfig.getChargeType() == 0) {
                    EventTracker.reportWin(reportKey, bidBean.getAds().get(0).getEvents().getWinUrls(), String.valueOf(bidBean.getAds().get(0).getBidPrice()));
                } else {
                    EventTracker.reportWin(reportKey, bidBean.getAds().get(0).getEvents().getWinUrls(), secondPrice);
                }
            }
        } catch (Throwable e) {
            StarsLog.e(e);
        }
    }

    @Override
    public void bidingLoss(String reason, String price) {
        try {
            if (AdUtils.hasEvents(bidBean) && AdUtils.isNotEmpty(bidBean.getAds().get(0).getEvents().getLoseUrls())) {
                EventTracker.reportLose(reportKey, bidBean.getAds().get(0).getEvents().getLoseUrls(), reason, price);
            }
            DataHelperFactory.getInstance().updateAdById(adId);
        } catch (Throwable e) {
            StarsLog.e(e);
        }
    }

    @Override
    public int getECPM() {
        return AdUtils.hasAds(bidBean) ? bidBean.getAds().get(0).getBidPrice() : 0;
    }

    @Override
    public boolean isValid() {
        return valid;
    }

    @Override
    public void destroy() {
        StarsLog.d(slotId, "native express ad destroy");
        if (!TextUtils.isEmpty(adId)) {
            DataHelperFactory.getInstance().updateAdById(adId);
        }
        if (expressView != null) {
            ViewTreeObserver observer = expressView.getViewTreeObserver();
            if (observer.isAlive()) {
                if (scrollChangedListener != null) {
                    observer.removeOnScrollChangedListener(scrollChangedListener);
                }
                if (globalLayoutListener != null) {
                    observer.removeOnGlobalLayoutListener(globalLayoutListener);
                }
            }
            if (visibilityCheckTask != null) {
                expressView.removeCallbacks(visibilityCheckTask);
            }
            expressView.release();
            if (expressView.getParent() instanceof ViewGroup) {
                ((ViewGroup) expressView.getParent()).removeView(expressView);
            }
            expressView = null;
        }
        scrollChangedListener = null;
        globalLayoutListener = null;
        visibilityCheckTask = null;
        expressAdListener = null;
        listener = null;
        loadCallback = null;
        bidBean = null;
        slotConfig = null;
        adSlot = null;
        activity = null;
        valid = false;
        adId = "";
        reportKey = "";
        uuid = "";
        winPrice = "";
    }

    /**
     * The express view's only listener: the template's close buttons end the ad here.
     */
    public static class AdEndHandler implements NativeExpressAdView.EventListener {
        public final NativeExpressAdImpl adImpl;

        public AdEndHandler(NativeExpressAdImpl adImpl) {
            this.adImpl = adImpl;
        }

        public void onClose() {
            StarsLog.d(adImpl.slotId, "native express ad close");
            StatisticsImpl.getInstance().sendBuriedData("native_express_do_close_action",
                    new BuriedDataBuilder(adImpl.mid, adImpl.slotId, adImpl.uuid));
            if (adImpl.expressAdListener != null) {
                adImpl.expressAdListener.onNativeExpressAdClose();
            }
            adImpl.destroy();
        }
    }
}
