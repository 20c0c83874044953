/*
 * Loads, shows and tears down one splash ad. The constructor starts loadAd when the SDK is
 * initialised, and loadAd posts a bid request. On a network failure, an unparseable body or a bid
 * that fails BidUtils.isValidBid, it falls back to the ad returned by getCacheAD(1). onBidResponse
 * then records the ad's ids, may fetch the red packet icon, and hands the bid to
 * CreativeDownloader, whose SplashLoadCallback sets valid and reports the load. showAd needs valid
 * and builds one SplashAdView with a Holder as its callback. destroy resets ids and valid and
 * drops the view, listeners, callbacks, activity and bid data.
 */
package com.yd.saas.sa.stc.banner;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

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
import com.yd.saas.open.api.splash.StarsSplashAd;
import com.yd.saas.open.logging.StarsLog;
import com.yd.saas.sa.stc.download.ActivityLifecycleDispatcher;
import com.yd.saas.sa.stc.download.BidHelper;
import com.yd.saas.sa.stc.download.CreativeDownloader;
import com.yd.saas.sa.stc.download.EventTracker;
import com.yd.saas.sa.stc.download.ResourceFileCache;
import com.yd.saas.sa.stc.download.ResourceType;
import com.yd.saas.sa.stc.download.TimeCounter;
import com.yd.saas.splash.ui.SplashAdView;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;

import org.json.JSONObject;

public class SplashAdImpl implements StarsSplashAd {
   public ViewGroup container;
   public Activity activity;
   public ActivityLifecycleDispatcher.ActivityStateListener lifecycleListener;

   /**
    * Set only through setSplashAdListener and used by showAd; the load listener given to the
    * constructor is a different type and is kept by the load callbacks instead.
    */
   public StarsSplashAd.SplashAdListener splashListener;
   public SplashAdView splashView;
   public CreativeDownloader.ResultCallback downloadCallback;
   public CreativeDownloader.FileDownloadCallback redPacketCallback;

   /**
    * Read by showAd and isValid, changed only through setValid and reset to false by destroy.
    */
   public boolean valid;

   public String adId, requestId;
   public long slotId;
   public int adStyle;
   public BidBean bidBean;
   public ConfigBean.SlotConfigBean slotConfig;
   /**
    * Passed to SplashAdView when it is built, so an icon download that completes after the first
    * showAd does not reach that view.
    */
   public boolean redPacketCached;
   public AdSlot slot;

   public SplashAdImpl(AdSlot slot,
                       final Activity activity, final StarsAdManage.StarsSplashListener splashListener) {
      // Without SDK init no request is made and the load fails at once with code 10000.
      if (StarsAdsSDK.isInit()) {
         loadAd(slot, activity, splashListener);
      } else {
         splashListener.onSplashLoadFail(new StarsAdError("10000",
             activity.getString(ResourcesUtils.getStringId(activity, "saas_s_no_init_error"))));
      }
   }

   @Override
   public void showAd(Activity activity, ViewGroup container) {
      try {
         // A null activity or container fails the show with code 20004 before any field changes.
         if (activity == null || container == null) {
            StarsLog.w(slotId, "ad show fail viewGroup is null");
            if (activity == null) {
               splashListener.onSplashAdShowError(new StarsAdError("20004", "activity is null,check activity"));
            } else {
               splashListener.onSplashAdShowError(new StarsAdError("20004", "showAd ViewGroup is null,check ViewGroup"));
            }
            return;
         }
         // The show activity replaces the one stored by loadAd; the lifecycle listener and
         // SplashLoadCallback.onFailure both read this field.
         this.activity = activity;

         // valid turns true only after the creative download succeeds, in
         // SplashLoadCallback.onResult.
         if (valid) {
            // The view is built only once; later calls reuse it, so its Holder keeps the container
            // from the first call that got this far.
            if (null == splashView) {
               splashView = new SplashAdView(this.activity, slot, bidBean, slotConfig, adStyle, redPacketCached, new Holder(this, container));
            }
            if (splashView.ready) {
               splashView.show();
            } else {
               StarsLog.w(slotId, "splash ad show fail");
               // A view that is not ready deletes the stored ad for adId, as does any exception
               // caught below.
               DataHelperFactory.getInstance().deleteAdById(adId);
               if (splashListener != null) {
                  splashListener.onSplashAdShowError(new StarsAdError("20004", activity.getString(ResourcesUtils.getStringId(activity, "saas_s_render_error"))));
               }
            }
         } else {
            StarsLog.w(slotId, "splash ad show fail");
            if (splashListener != null) {
               splashListener.onSplashAdShowError(new StarsAdError("20003", activity.getString(ResourcesUtils.getStringId(activity, "saas_s_splash_no_ad_error"))));
            }
         }
      } catch (Throwable e) {
         StarsLog.e(e, "splash ad show fail");
         DataHelperFactory.getInstance().deleteAdById(adId);
         if (splashListener != null) {
            splashListener.onSplashAdShowError(new StarsAdError("20004", "unknow ad show error"));
         }
      }
   }

   @Override
   public void bidingWin(String winPrice) {
      try {
         if (BidUtils.hasEvents(bidBean) && BidUtils.isNotEmpty(bidBean.getAds().get(0).getEvents().getWinUrls())) {
            // Without slot config, or with charge type 0, the ad's own bid price is reported, for
            // example a bid price of 150 goes out as "150"; any other charge type reports the
            // winPrice passed in.
            if (null == slotConfig || slotConfig.getChargeType() == 0) {
               EventTracker.reportWin(requestId, bidBean.getAds().get(0).getEvents().getWinUrls(), String.valueOf(bidBean.getAds().get(0).getBidPrice()));
            } else {
               EventTracker.reportWin(requestId, bidBean.getAds().get(0).getEvents().getWinUrls(), winPrice);
            }
         }
      } catch (Throwable e) {
         StarsLog.e(e);
      }
   }

   @Override
   public void bidingLoss(String winPrice, String reason) {
      try {
         if (BidUtils.hasEvents(bidBean) && BidUtils.isNotEmpty(bidBean.getAds().get(0).getEvents().getLoseUrls())) {
            EventTracker.reportLose(requestId, bidBean.getAds().get(0).getEvents().getLoseUrls(), winPrice, reason);
         }
         // Runs whether or not lose URLs exist, so the stored ad for adId is updated on every loss
         // that gets this far without an exception.
         DataHelperFactory.getInstance().updateAdById(adId);
      } catch (Throwable e) {
         StarsLog.e(e);
      }
   }

   @Override
   public int getECPM() {
      // The first ad's bid price, or 0 when BidUtils.hasAds rejects the bid.
      if (BidUtils.hasAds(bidBean)) {
         return bidBean.getAds().get(0).getBidPrice();
      }
      return 0;
   }

   @Override
   public boolean isValid() {
      return valid;
   }

   @Override
   public void destroy() {
      StarsLog.d(slotId, "splash ad destroy");
      // An empty adId, as left by an earlier destroy, skips the store update, so a second destroy
      // only logs and repeats the null checks.
      if (!TextUtils.isEmpty(adId)) {
         DataHelperFactory.getInstance().updateAdById(adId);
      }
      if (container != null) {
         container = null;
      }
      if (splashView != null) {
         splashView.destroy();
         splashView = null;
      }
      if (lifecycleListener != null) {
         // Removing the listener from the dispatcher stops lifecycle events reaching this ad once
         // it is torn down.
         ActivityLifecycleDispatcher.getInstance().removeListener(lifecycleListener);
         lifecycleListener = null;
      }
      if (splashListener != null) {
         splashListener = null;
      }
      if (downloadCallback != null) {
         downloadCallback = null;
      }
      if (redPacketCallback != null) {
         redPacketCallback = null;
      }
      if (activity != null) {
         activity = null;
      }
      if (bidBean != null) {
         bidBean = null;
      }
      if (slotConfig != null) {
         slotConfig = null;
      }
      valid = false;
      adId = "";
      requestId = "";
   }

   @Override
   public void setSplashAdListener(SplashAdListener splashListener) {
      this.splashListener = splashListener;
   }

   /**
    * The response handler runs later, so the try here covers only the synchronous setup; errors
    * inside the handler are not caught by it.
    */
   public final void loadAd(AdSlot slot, final Activity activity, final StarsAdManage.StarsSplashListener splashListener) {
      try {
         slotId = slot.getSlotId();
         StarsLog.i(slotId, "splash do load");
         // The slot's media id is overwritten with CoreConstant.MEDIA_ID on every load.
         slot.setMid(CoreConstant.MEDIA_ID);
         long mid = slot.getMid();
         String uuid = slot.getUuid();
         // A uuid already on the slot is kept; only an empty one is replaced by a random UUID, and
         // the result is written back to the slot.
         if (TextUtils.isEmpty(slot.getUuid())) {
            uuid = UUID.randomUUID().toString();
         }
         slot.setUuid(uuid);
         this.slot = slot;
         this.activity = activity;
         StatisticsImpl.getInstance().sendBuriedData("splash_do_load_action", new BuriedDataBuilder(mid, slotId, uuid));
         // Resets the shared TimeCounter, which the lifecycle listener uses to time a deeplink in
         // the background.
         TimeCounter.getInstance().reset();
         StarsLog.i(slotId, String.format(Locale.CHINA, "start splash ad request mid:%d,slotId:%d", mid, slotId));
         IHttpClient httpClient = HttpClientFactory.getAsyncClient();
         httpClient.addBidHeader();
         List<ConfigBean.SlotConfigBean> slotConfigBeans = new ArrayList<>();
         // builderBidRequest fills slotConfigBeans as a side effect; a null request fails the load
         // with code 20001 and the slot id error text.
         JSONObject request = httpClient.builderBidRequest(slot, SdkInitializer.slotConfigs, slotConfigBeans);
         if (request == null) {
            StarsLog.w(slotId, "广告位ID错误,请检查参数后重试");
            splashListener.onSplashLoadFail(new StarsAdError("20001", activity.getString(ResourcesUtils.getStringId(activity, "saas_s_slot_id_error"))));
            return;
         }
         // The first filled config drives the charge type in bidingWin and is passed to
         // SplashAdView.
         slotConfig = slotConfigBeans.get(0);
         httpClient.post(new URL("https", "exchange.example", "/bid?mid=" + mid).toString()
             , request.toString(), true, new TextResponseHandler() {
         // The load fails here, with code 20002, only when getCacheAD(1) returns null; a cached ad
         // goes on through onBidResponse like a fresh bid.
         @Override
         public void onFailure(Throwable e) {
            // 如果本次竞价失败, 则获取上一次的竞价结果
            bidBean = DataHelperFactory.getInstance().getCacheAD(1);
            if (bidBean != null) {
               onBidResponse(SplashAdImpl.this, splashListener);
               return;
            }
            StarsLog.w(slotId, e, "splash ad request fail");
            splashListener.onSplashLoadFail(new StarsAdError("20002", activity.getString(ResourcesUtils.getStringId(activity, "saas_s_network_error"))));
         }

         @Override
         public void onSuccess(String response) {
            // The body passes through MockUtil.getMock first, and that result is what gets parsed,
            // cached and logged.
            response = MockUtil.getMock(response);
            try {
               // An empty body parses to null and is taken as a parse failure.
               bidBean = Objects.requireNonNull(new Gson().fromJson(response, BidBean.class));
            } catch (Exception e) {
               // 如果本次竞价Json解析失败, 则获取上一次的竞价结果
               bidBean = DataHelperFactory.getInstance().getCacheAD(1);
               if (bidBean != null) {
                  onBidResponse(SplashAdImpl.this, splashListener);
                  return;
               }
               StarsLog.hiddenInPrint().e("splash ad analysis fail,splash ad response:" + response);
               splashListener.onSplashLoadFail(new StarsAdError("20006", activity.getString(ResourcesUtils.getStringId(activity, "saas_s_data_analysis_error"))));
               return;
            }
            if (BidUtils.isValidBid(bidBean)) {
               // A valid bid is stored with cacheAD, and the bean cacheAD returns replaces the
               // parsed one.
               bidBean = DataHelperFactory.getInstance().cacheAD(response, 1);
               onBidResponse(SplashAdImpl.this, splashListener);
            } else {
               // The server code is read before the cache lookup overwrites bidBean. With no
               // cached ad, code 0 is reported as a data error (20006), and any other code becomes
               // the error code given to the listener.
               int code = bidBean.getCode();
               // 如果本次竞价无广告, 则获取上一次的竞价结果
               bidBean = DataHelperFactory.getInstance().getCacheAD(1);
               if (bidBean != null) {
                  onBidResponse(SplashAdImpl.this, splashListener);
                  return;
               }
               if (code == 0) {
                  StarsLog.hiddenInPrint().e("ad no important data, ad response:" + response);
                  splashListener.onSplashLoadFail(new StarsAdError("20006", activity.getString(ResourcesUtils.getStringId(activity, "saas_s_data_analysis_error"))));
                  return;
               }
               StarsLog.w(slotId, "no ad fail");
               splashListener.onSplashLoadFail(new StarsAdError(code, activity.getString(ResourcesUtils.getStringId(activity, "saas_s_no_ad_error"))));
            }
         }
         });
      } catch (Throwable e) {
         // Reached by failures in the setup steps, such as building the URL or the request, which
         // fail with code 20008.
         StarsLog.e(e, "splash ad load fail");
         splashListener.onSplashLoadFail(new StarsAdError("20008", "unknow ad load error"));
      }
   }

   /**
    * Sets adId and requestId from the first ad, then starts the creative download. Load success is
    * reported only by SplashLoadCallback, so the red packet icon download never holds up the
    * load.
    */
   public static void onBidResponse(SplashAdImpl splashAd, StarsAdManage.StarsSplashListener splashListener) {
      splashAd.adId = splashAd.bidBean.getAds().get(0).getId();
      splashAd.requestId = BidHelper.getDspType(splashAd.bidBean);

      String iconUrl = "";
      // 缓存红包雨的icon图标
      if (BidUtils.hasInteraction(splashAd.bidBean)) {
         iconUrl = splashAd.bidBean.getAds().get(0).getInteraction().getRedPacketRainIcon();
      }
      if (!TextUtils.isEmpty(iconUrl)) {
         // Icon bytes already in ResourceFileCache mark the red packet as cached at once;
         // otherwise a download starts and RedPacketCallbackImpl sets the flag when it completes.
         if (null != ResourceFileCache.getInstance().readCachedBytes(iconUrl, ResourceType.RED_PACKET)) {
            splashAd.redPacketCached = true;
         } else {
            ResourceFileCache fileCache = ResourceFileCache.getInstance();
            // The target file sits in the cache directory, named by the MD5 hex digest of the icon
            // URL.
            File iconFile = new File(fileCache.cacheDir, fileCache.digestHex(iconUrl, "MD5"));
            splashAd.redPacketCallback = new RedPacketCallbackImpl(splashAd);
            CreativeDownloader.SingletonHolder.INSTANCE.downloadFile(iconUrl, iconFile, splashAd.redPacketCallback);
         }
      }
      BidHelper.replaceVideoCoverImage(splashAd.bidBean);
      // The callback is stored in downloadCallback, which destroy clears; its onResult or
      // onFailure ends the load.
      splashAd.downloadCallback = new SplashLoadCallback(splashAd, splashListener);
      CreativeDownloader.SingletonHolder.INSTANCE.requestVideoDownload(splashAd.slotId, splashAd.bidBean, splashAd.downloadCallback);
   }

   /**
    * Returns the value it stores, so a caller can chain on the result.
    */
   public static boolean setRedPacketCached(SplashAdImpl splashAd, boolean cached) {
      splashAd.redPacketCached = cached;
      return cached;
   }

   /**
    * Returns the value it stores; SplashLoadCallback uses this to mark the ad loaded.
    */
   public static boolean setValid(SplashAdImpl splashAd, boolean valid) {
      splashAd.valid = valid;
      return valid;
   }

   /**
    * The callback SplashAdView is given: the ad and the container that showAd was called with.
    */
   public static class Holder implements SplashAdView.SplashCallback {
      public final SplashAdImpl splashAd;
      public final ViewGroup container;

      public Holder(SplashAdImpl splashAd, ViewGroup container) {
         this.splashAd = splashAd;
         this.container = container;
      }
   }
}
