/*
 * Loads one native ad through a bid request, falls back to a locally cached bid when the response
 * can't be used or the request fails, and then lets the host bind views, play an optional video
 * and report wins, losses, impressions, clicks and video progress. loadAd fills the request
 * identifiers and posts the request. Its async callback parses a BidBean and hands it to
 * onLoadSuccess, which works out the mute flag, video URL and prefetch state and marks the ad
 * valid. bindView wires touch, click, close and activity-lifecycle listeners and then calls
 * reportShow, and handleClick only acts after that show. All tracking reads the first entry of the
 * bid's ad list, and destroy drops the listeners, views, bid and ids and clears valid.
 */
package com.yd.saas.sa.stc.banner;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.gson.Gson;
import com.yd.saas.core.CoreConstant;
import com.yd.saas.core.bean.AdSlot;
import com.yd.saas.core.bean.BidBean;
import com.yd.saas.core.bean.BuriedDataBuilder;
import com.yd.saas.core.bean.ConfigBean;
import com.yd.saas.core.bean.MaterialBean;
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
import com.yd.saas.open.api.StartsVideoListener;
import com.yd.saas.open.api.nativeexpress.StarsNativeAd;
import com.yd.saas.open.logging.StarsLog;
import com.yd.saas.open.widget.video.StarsVideoView;
import com.yd.saas.sa.stc.download.ActivityLifecycleDispatcher;
import com.yd.saas.sa.stc.download.AdActionHandler;
import com.yd.saas.sa.stc.download.BidHelper;
import com.yd.saas.sa.stc.download.CountdownTimer;
import com.yd.saas.sa.stc.download.CreativeDownloader;
import com.yd.saas.sa.stc.download.EventTracker;
import com.yd.saas.sa.stc.download.ResourceFileCache;
import com.yd.saas.sa.stc.download.TimeCounter;
import com.yd.saas.sa.stc.player.VideoPlayerCallback;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;

import org.json.JSONObject;

public class NativeAdImpl implements StarsNativeAd {
    /**
     * Id of the first ad in the bid, set in onLoadSuccess. It is the key for the database cache
     * row that bindView deletes and that bidingLoss and destroy update; destroy resets it to "".
     */
    public String adId;

    public long mid;
    public long slotId;

    /**
     * Value from BidHelper.getDspType for the loaded bid, passed as the first argument to every
     * EventTracker call.
     */
    public String reportKey;
    /**
     * 0 when there is no video, 1 when the cached video file already exists and is non-empty, 2
     * when a download was started in onLoadSuccess; handed to the video view with the file and
     * URL.
     */
    public int videoState;
    public String videoUrl;
    public boolean muted;
    /**
     * Request id, taken from the slot or generated in loadAd; every buried-data event for this ad
     * carries it.
     */
    public String uuid;
    /**
     * Second price stored by bidingWin; reportShow uses it as the impression price only when the
     * slot's charge type is non-zero and this is non-empty.
     */
    public String winPrice;
    public StarsNativeAd.NativeAdListener adListener;
    public StartsVideoListener videoListener;
    public Activity activity;

    public BidBean bidBean;
    public ConfigBean.SlotConfigBean slotConfig;

    /**
     * Set just before the load-success callback and cleared by destroy; isValid returns it.
     */
    public boolean valid = false;
    /**
     * Set by reportShow; handleClick does nothing until it is true.
     */
    public boolean shown;
    /**
     * Set on the first click after show; with RTA bids and no limit it stops later clicks from
     * notifying the listener again.
     */
    public boolean clicked;

    /**
     * Callback for the video prefetch started in onLoadSuccess; destroy only clears this
     * reference.
     */
    public CreativeDownloader.FileDownloadCallback downloadTask;
    /**
     * Created by reportShow when BidHelper.isFcEnabled is true; paused and resumed with the
     * activity, and reset and cleared by the first click.
     */
    public CountdownTimer exposureTimer;
    /**
     * Touch coordinates recorded by the container's touch listener, so they are relative to the
     * container view. handleClick passes them to reportClick and to the click buried data.
     */
    public float clickDownX = 0, clickDownY = 0;
    public float clickUpX = 0, clickUpY = 0;
    /**
     * Built once, lazily, by getMediaView; mediaLayout holds videoView and both are released in
     * destroy.
     */
    public ConstraintLayout mediaLayout;
    public StarsVideoView videoView;
    public ViewGroup container;
    public View closeView;
    /**
     * Listener registered with the shared lifecycle dispatcher in bindView and removed again on
     * rebind or destroy.
     */
    public ActivityLifecycleDispatcher.ActivityStateListener activityListener;

    /**
     * Loads at once when the SDK is initialised. Otherwise it fails with code 10000 before the
     * constructor returns, so the listener can run before the caller holds the instance.
     */
    public NativeAdImpl(final AdSlot slot, final Activity activity, final StarsAdManage.StarsNativeListener listener) {
        if (StarsAdsSDK.isInit()) {
            loadAd(slot, activity, listener);
        } else {
            listener.onNativeLoadFail(new StarsAdError("10000",
                    activity.getString(ResourcesUtils.getStringId(activity, "saas_s_no_init_error"))));
        }
    }

    /**
     * Fills mid, slotId, uuid and activity, then posts the bid request asynchronously. Success and
     * failure are only reported through the listener, and a throw anywhere during setup ends in
     * code 25009.
     */
    public final void loadAd(final AdSlot slot, final Activity activity, final StarsAdManage.StarsNativeListener listener) {
        try {
            slotId = slot.getSlotId();
            StarsLog.i(slotId, "native do load");
            slot.setMid(CoreConstant.MEDIA_ID);
            mid = slot.getMid();
            uuid = slot.getUuid();
            // An empty slot uuid is replaced by a random one and written back, so the request and
            // all later events share one id.
            if (TextUtils.isEmpty(slot.getUuid())) {
                uuid = UUID.randomUUID().toString();
            }
            slot.setUuid(uuid);
            this.activity = activity;

            StatisticsImpl.getInstance().sendBuriedData("native_do_load_action", new BuriedDataBuilder(mid, slotId, uuid));

            //时间统计初始化
            TimeCounter.getInstance().reset();
            StarsLog.i(slotId, String.format(Locale.CHINA, "start ad request mid:%d,slotId:%d", mid, slotId));
            IHttpClient asyncClient = HttpClientFactory.getAsyncClient();
            // builderBidRequest also fills slotConfigBeans as an out-parameter; a null result is
            // treated as a bad slot id and ends with 25001.
            asyncClient.addBidHeader();
            ArrayList<ConfigBean.SlotConfigBean> slotConfigBeans = new ArrayList<>();
            JSONObject bidObject = asyncClient.builderBidRequest(slot, SdkInitializer.slotConfigs, slotConfigBeans);
            if (null == bidObject) {
                StarsLog.w(slotId, "广告位ID错误,请检查参数后重试");
                listener.onNativeLoadFail(new StarsAdError("25001",
                        activity.getString(ResourcesUtils.getStringId(activity, "saas_s_slot_id_error"))));
                return;
            }
            // Relies on a non-null request having added at least one config; an empty list throws
            // here and is caught below as 25009. The first config drives muting, charge type and
            // the click limit.
            slotConfig = slotConfigBeans.get(0);

            URL url = new URL("https", "rtb.example", "/bid?mid=" + mid);
            // The handler runs after loadAd has returned, so every outcome, cache fallback
            // included, reaches the listener from the callback.
            asyncClient.post(url.toString(), bidObject.toString(), true, new TextResponseHandler() {
                @Override
                public void onSuccess(String response) {
                    // The body after MockUtil.getMock is what gets parsed and, if usable, stored
                    // in the cache.
                    String mockAd = MockUtil.getMock(response);
                    try {
                        // A parse exception, or an empty body (parsed to null), goes to the cache
                        // fallback and returns, so the code checks below never see a missing or
                        // half-parsed bean.
                        bidBean = Objects.requireNonNull(new Gson().fromJson(mockAd, BidBean.class));
                    } catch (Exception e) {
                        bidBean = DataHelperFactory.getInstance().getCacheAD(4);
                        if (null != bidBean) {onLoadSuccess(NativeAdImpl.this, listener);} else {
                            StarsLog.hiddenInPrint().e(e, "native ad analysis fail,native ad response:" + mockAd);
                            listener.onNativeLoadFail(new StarsAdError("25006",
                                    activity.getString(ResourcesUtils.getStringId(activity, "saas_s_data_analysis_error"))));
                        }
                        return;
                    }
                    // Only a bean with ads and code 0 counts as fresh. cacheAD stores the raw body
                    // and its return value replaces bidBean, so later code uses the bean it
                    // returns.
                    if (AdUtils.hasAds(bidBean) && bidBean.getCode() == 0) {
                        bidBean = DataHelperFactory.getInstance().cacheAD(mockAd, 4);
                        onLoadSuccess(NativeAdImpl.this, listener);
                    } else {
                        // The code is saved before bidBean is overwritten by the cache lookup.
                        // With no cached bid, code 0 with an empty ad list becomes 25006, and any
                        // other code, for example 1, is passed through as the error code with the
                        // no-ad message.
                        int parseCode = bidBean.getCode();
                        bidBean = DataHelperFactory.getInstance().getCacheAD(4);
                        if (null != bidBean) {onLoadSuccess(NativeAdImpl.this, listener);} else {
                            if (parseCode == 0) {
                                StarsLog.hiddenInPrint().e("ad no important data, ad response:" + mockAd);
                                listener.onNativeLoadFail(new StarsAdError("25006",
                                        activity.getString(ResourcesUtils.getStringId(activity, "saas_s_data_analysis_error"))));
                            } else {
                                StarsLog.w(slotId, "no ad fail");
                                listener.onNativeLoadFail(new StarsAdError(parseCode, activity.getString(ResourcesUtils.getStringId(activity, "saas_s_no_ad_error"))));
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Throwable th) {
                    // A network failure also tries the cached bid first and only reports 25002
                    // when there is none.
                    bidBean = DataHelperFactory.getInstance().getCacheAD(4);
                    if (null != bidBean) {onLoadSuccess(NativeAdImpl.this, listener);} else {
                        StarsLog.w(slotId, th, "native ad request fail");
                        listener.onNativeLoadFail(new StarsAdError("25002",
                                activity.getString(ResourcesUtils.getStringId(activity, "saas_s_network_error"))));
                    }
                }
            });
        } catch (Throwable e) {
            // Catches failures while building or posting the request, not failures inside the
            // async callbacks.
            StarsLog.e(e, "native ad render fail");
            listener.onNativeLoadFail(new StarsAdError("25009", "unknow ad load error"));
        }
    }

    /**
     * Static, and works on the instance it is given; expects bidBean to hold at least one ad,
     * since it reads index 0 directly. It sets reportKey, adId, muted, videoUrl and videoState
     * before marking the ad valid.
     */
    public static void onLoadSuccess(NativeAdImpl nativeAd, StarsAdManage.StarsNativeListener listener) {
        nativeAd.reportKey = BidHelper.getDspType(nativeAd.bidBean);
        nativeAd.adId = nativeAd.bidBean.getAds().get(0).getId();

        if (AdUtils.hasInteraction(nativeAd.bidBean)) {
            //声音反转
            nativeAd.muted = nativeAd.bidBean.getAds().get(0).getInteraction().isVideoSound() ? false : true;
        } else {
            // With no interaction data the slot config decides: a videoSound of 0 means muted, any
            // other value means sound on. With interaction data, isVideoSound true gives muted
            // false.
            nativeAd.muted = nativeAd.slotConfig.getVideoSound() == 0;
        }

        // Reset first, so isVideo and getMediaView see no video when the bid has none.
        nativeAd.videoUrl = "";
        if (AdUtils.hasVideo(nativeAd.bidBean)) {
            nativeAd.videoUrl = nativeAd.bidBean.getAds().get(0).getCreative().getAdm().getVideos().get(0).getUrl();
        }
        // Example: a URL whose cache file exists with length 0 counts as missing, so videoState
        // becomes 2 and the download is started into that same file.
        if (!TextUtils.isEmpty(nativeAd.videoUrl)) {
            File videoFile = ResourceFileCache.getInstance().getVideoFile(nativeAd.videoUrl);
            if (videoFile.exists() && videoFile.length() > 0) {
                nativeAd.videoState = 1;
            } else {
                nativeAd.videoState = 2;
                nativeAd.downloadTask = new VideoPrefetchCallback(nativeAd);
                CreativeDownloader.SingletonHolder.INSTANCE.downloadFile(nativeAd.videoUrl, videoFile, nativeAd.downloadTask);
            }
        }

        StarsLog.i(nativeAd.slotId, "native ad load success");
        // valid is set before the listener runs, so isValid is already true inside
        // onNativeLoadSuccess.
        nativeAd.valid = true;
        EventTracker.randomizeVersionIndex();
        listener.onNativeLoadSuccess(nativeAd);
    }

    @Override
    public MaterialBean getAdData() {
        try {
            MaterialBean materialBean = new MaterialBean();
            if (AdUtils.hasAds(bidBean)) {
                if (null != bidBean.getAds().get(0).getAdApp()) {
                    materialBean.setAdApp(bidBean.getAds().get(0).getAdApp());
                }
                if (null != bidBean.getAds().get(0).getWxInfo()) {
                    materialBean.setWxInfo(bidBean.getAds().get(0).getWxInfo());
                }
                if (null != bidBean.getAds().get(0).getCreative()) {
                    materialBean.setCreative(bidBean.getAds().get(0).getCreative());
                }
            }
            return materialBean;
        } catch (Throwable e) {
            StarsLog.e(e);
        }
        return null;
    }

    @Override
    public int getECPM() {
        // Bid price of the first ad, or 0 when there are none, which includes after destroy has
        // cleared bidBean.
        return AdUtils.hasAds(bidBean) ? bidBean.getAds().get(0).getBidPrice() : 0;
    }

    @Override
    public boolean isVideo() {
        // True whenever onLoadSuccess found a video URL, whether or not the file has finished
        // downloading.
        return !TextUtils.isEmpty(videoUrl);
    }

    @Override
    public boolean isValid() {
        return valid;
    }

    @Override
    public void setVideoListener(StartsVideoListener listener) {
        this.videoListener = listener;
    }

    @Override
    public void setNativeAdListener(StarsNativeAd.NativeAdListener listener) {
        this.adListener = listener;
    }

    /**
     * 竞价失败上报
     */
    @Override
    public void bidingLoss(String winnerPrice, String errorType) {
        // Sends the caller's winner price and error type to the lose URLs when present, then
        // always updates this ad's cache row, so the row is touched even with no lose URLs.
        try {
            if (AdUtils.hasEvents(bidBean) && AdUtils.isNotEmpty(bidBean.getAds().get(0).getEvents().getLoseUrls())) {
                EventTracker.reportLose(reportKey, bidBean.getAds().get(0).getEvents().getLoseUrls(), winnerPrice, errorType);
            }
            DataHelperFactory.getInstance().updateAdById(adId);
        } catch (Throwable e) {
            StarsLog.e(e);
        }
    }

    /**
     * 竞价成功上报
     */
    @Override
    public void bidingWin(String secondPrice) {
        // winPrice is stored even when there are no win URLs, so a later reportShow can still
        // price the impression. With no slot config or charge type 0 the ad's own bid price is
        // reported; otherwise secondPrice is. Example: bid price 500, charge type 1 and
        // secondPrice "320" report "320".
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
    public void pauseVideo() {
        // Passes true here while the lifecycle pause passes false; RESUMED only resumes when
        // videoView.manualPaused is false. Nothing happens before getMediaView has built the view.
        if (videoView != null) {
            videoView.pause(true);
        }
    }

    @Override
    public void stratVideo() {
        // Does nothing until getMediaView has created the video view.
        if (videoView != null) {
            videoView.start();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void bindView(ViewGroup container, View closeView) {
        // Needs a container that resolves to an Activity; that Activity replaces the one from the
        // load. On success the ad's cache row is deleted, listeners are attached and the
        // impression is reported at once. A null container or no Activity reports 25008 to the ad
        // listener.
        try {
            if (null != container) {
                Activity containerActivity = AdUtils.getActivity(container);
                if (null != containerActivity) {
                    activity = containerActivity;
                    //删除缓存在数据库中的数据
                    DataHelperFactory.getInstance().deleteAdById(adId);
                    this.container = container;
                    this.closeView = closeView;
                    // Returning false leaves the event unconsumed, so the click listener below
                    // still fires after the coordinates are recorded.
                    container.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                clickDownX = event.getX();
                                clickDownY = event.getY();
                            }
                            if (event.getAction() == MotionEvent.ACTION_UP) {
                                clickUpX = event.getX();
                                clickUpY = event.getY();
                            }
                            return false;
                        }
                    });
                    this.container.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            handleClick(NativeAdImpl.this);
                        }
                    });

                    if (null != this.closeView) {
                        // Closing notifies the listener before destroy, because destroy clears
                        // adListener. Destroy also removes all child views from the container.
                        this.closeView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                StarsLog.d(slotId, "native ad close");
                                StatisticsImpl.getInstance().sendBuriedData("native_do_close_action",
                                        new BuriedDataBuilder(mid, slotId, uuid));

                                if (adListener != null) {
                                    adListener.onNativeAdClose();
                                }
                                destroy();
                            }
                        });
                    }

                    // A second bind replaces the lifecycle listener of the first.
                    if (activityListener != null) {
                        ActivityLifecycleDispatcher.getInstance().removeListener(activityListener);
                    }
                    activityListener = new ActivityLifecycleDispatcher.ActivityStateListener() {
                        @Override
                        public void onActivityStateChanged(ActivityLifecycleDispatcher.ActivityState state, Activity activity) {
                            // The dispatcher is shared, so events from any other Activity are
                            // ignored by identity.
                            if (NativeAdImpl.this.activity != null && NativeAdImpl.this.activity == activity) {
                                // 按生命周期状态分发
                                switch (state) {
                                    // The lifecycle pause passes false, unlike pauseVideo, so
                                    // RESUMED can tell this pause from a manual one.
                                    case PAUSED:
                                        if (videoView != null) {
                                            videoView.pause(false);
                                        }
                                        if (exposureTimer != null) {
                                            exposureTimer.pause();
                                        }
                                        break;
                                    case RESUMED:
                                        // A deeplink still pending when the activity resumes is
                                        // reported as DEEPLINK_FAIL, and the landing page is
                                        // opened instead.
                                        if (AdActionHandler.getInstance().deeplinkPending) {
                                            AdActionHandler.getInstance().onDeeplinkResult("DEEPLINK_FAIL", bidBean, mid, slotId, uuid);
                                            AdActionHandler.getInstance().openLandingPage(NativeAdImpl.this.activity, bidBean);
                                        }
                                        if (videoView != null && !videoView.manualPaused) {
                                            videoView.resume();
                                        }
                                        if (exposureTimer != null) {
                                            exposureTimer.resume();
                                        }
                                        break;
                                    case STARTED:
                                        // stop returning -1 means no deeplink start time was
                                        // recorded, as the log line says, so DEEPLINK_END is only
                                        // reported after the STOPPED branch has set startTime.
                                        long bgTime = TimeCounter.getInstance().stop();
                                        if (bgTime != -1) {
                                            StarsLog.hiddenInPrint().d("dp background duration:" + bgTime);
                                            if (AdUtils.hasEvents(bidBean) && AdUtils.isNotEmpty(bidBean.getAds().get(0).getEvents().getDpEndUrls())) {
                                                EventTracker.reportEventsWithTimestamp(reportKey, "DEEPLINK_END", bidBean.getAds().get(0).getEvents().getDpEndUrls());
                                            }
                                        } else {
                                            StarsLog.hiddenInPrint().d("no dp start");
                                        }
                                        break;
                                    // With a deeplink pending, this state is taken as deeplink
                                    // success. It records the start time that STARTED later reads
                                    // to compute the background duration.
                                    case STOPPED:
                                        if (AdActionHandler.getInstance().deeplinkPending) {
                                            StarsLog.d(slotId, "deeplink success");
                                            AdActionHandler.getInstance().onDeeplinkResult("DEEPLINK_SUCCESS", bidBean, mid, slotId, uuid);
                                            StarsLog.hiddenInPrint().d("deeplink background start");

                                            if (AdUtils.hasEvents(bidBean) && AdUtils.isNotEmpty(bidBean.getAds().get(0).getEvents().getDpStartUrls())) {
                                                EventTracker.reportEventsWithTimestamp(reportKey, "DEEPLINK_START", bidBean.getAds().get(0).getEvents().getDpStartUrls());
                                            }
                                            TimeCounter.getInstance().startTime = System.currentTimeMillis();
                                        }
                                        break;
                                    case DESTROYED:
                                        // Destroy also removes this listener from the dispatcher,
                                        // so later states are not delivered to it.
                                        destroy();
                                        break;
                                }
                            }
                        }
                    };
                    ActivityLifecycleDispatcher.getInstance().addListener(activityListener);
                    // The impression is counted at bind time, not when the container becomes
                    // visible.
                    reportShow();
                    return;
                } else {
                    if (null != adListener) {
                        adListener.onNativeAdShowError(new StarsAdError("25008", "activity is null,check activity"));
                    }
                }
            } else {
                StarsLog.w(slotId, "ad show fail viewGroup is null");
                if (null != adListener) {
                    adListener.onNativeAdShowError(new StarsAdError("25008", "ad show fail viewGroup is null"));
                }
            }
        } catch (Throwable th) {
            // A failure while binding also deletes the cache row. The message is built from the
            // current activity.
            StarsLog.e(th, "native ad render fail");
            DataHelperFactory.getInstance().deleteAdById(adId);
            if (null != adListener) {
                adListener.onNativeAdShowError(new StarsAdError("25008",
                        activity.getString(ResourcesUtils.getStringId(activity, "saas_s_native_bind_view_error"))));
            }
        }
    }

    /**
     * 获取视频view
     * 需要手动添加的View
     *
     * @return View
     */
    @Override
    public View getMediaView() {
        // Returns null unless there is an activity and a video URL. The layout and view are built
        // on the first call and the same layout is returned afterwards, until destroy clears both.
        ConstraintLayout mediaView = null;
        try {
            if (null != activity && !TextUtils.isEmpty(videoUrl)) {
                if (mediaLayout == null && videoView == null) {
                    //初始化view
                    mediaLayout = new ConstraintLayout(activity);
                    // The outer layout is full width with wrapped height; the video fills it and
                    // is pinned to all four parent edges.
                    ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT,
                            ConstraintLayout.LayoutParams.WRAP_CONTENT);
                    mediaLayout.setLayoutParams(layoutParams);

                    videoView = new StarsVideoView(activity);
                    ConstraintLayout.LayoutParams videoLayoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT,
                            ConstraintLayout.LayoutParams.MATCH_PARENT);
                    videoLayoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
                    videoLayoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
                    videoLayoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                    videoLayoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
                    videoView.setLayoutParams(videoLayoutParams);

                    //加载视频资源
                    videoView.setVideoSource(videoState, ResourceFileCache.getInstance().getVideoFile(videoUrl), videoUrl);
                    // muted comes from onLoadSuccess, so the host can't change it before this view
                    // is built.
                    videoView.setMuted(muted);
                    videoView.setMode(4);
                    // Autoplay is off, so stratVideo is the way shown here to start playback.
                    videoView.setAutoPlay(false);
                    // Start, the three quartiles and completion are sent to the bid's tracking
                    // URLs when present; progress, pause, start and completion are also forwarded
                    // to videoListener.
                    videoView.setPlayerCallBack(new VideoPlayerCallback() {
                        @Override
                        public void onVideoProgressUpdate(long current, long duration) {
                            if (null != videoListener) {
                                videoListener.onVideoProgressUpdate(current, duration);
                            }
                        }

                        @Override
                        public void onVideoStart() {
                            if (AdUtils.hasEvents(bidBean) && AdUtils.isNotEmpty(bidBean.getAds().get(0).getEvents().getVideoStartUrls())) {
                                EventTracker.reportEvents(reportKey, "VIDEO_START", bidBean.getAds().get(0).getEvents().getVideoStartUrls());
                            }
                            if (null != videoListener) {
                                videoListener.onVideoStart();
                            }
                        }

                        @Override
                        public void onVideoFirstQuartile() {
                            if (AdUtils.hasEvents(bidBean) && AdUtils.isNotEmpty(bidBean.getAds().get(0).getEvents().getVideoFirstQuartileUrls())) {
                                EventTracker.reportEvents(reportKey, "VIDEO_FIRST_QUARTILE", bidBean.getAds().get(0).getEvents().getVideoFirstQuartileUrls());
                            }
                        }

                        @Override
                        public void onVideoMidPoint() {
                            if (AdUtils.hasEvents(bidBean) && AdUtils.isNotEmpty(bidBean.getAds().get(0).getEvents().getVideoMidPointUrls())) {
                                EventTracker.reportEvents(reportKey, "VIDEO_MID_POINT", bidBean.getAds().get(0).getEvents().getVideoMidPointUrls());
                            }
                        }

                        @Override
                        public void onVideoThirdQuartile() {
                            if (AdUtils.hasEvents(bidBean) && AdUtils.isNotEmpty(bidBean.getAds().get(0).getEvents().getVideoThirdQuartileUrls())) {
                                EventTracker.reportEvents(reportKey, "VIDEO_THIRD_QUARTILE", bidBean.getAds().get(0).getEvents().getVideoThirdQuartileUrls());
                            }
                        }

                        @Override
                        public void onVideoPause() {
                            if (null != videoListener) {
                                videoListener.onVideoPause();
                            }
                        }

                        @Override
                        public void onVideoComplete() {
                            if (AdUtils.hasEvents(bidBean) && AdUtils.isNotEmpty(bidBean.getAds().get(0).getEvents().getVideoCompleteUrls())) {
                                EventTracker.reportEvents(reportKey, "VIDEO_COMPLETE", bidBean.getAds().get(0).getEvents().getVideoCompleteUrls());
                            }
                            if (null != videoListener) {
                                videoListener.onVideoComplete();
                            }
                        }
                    });
                    mediaLayout.setBackgroundColor(Color.BLACK);
                    mediaLayout.addView(videoView);
                }
                mediaView = mediaLayout;
            }
        } catch (Throwable e) {
            StarsLog.e(e);
        }
        return mediaView;
    }

    @Override
    public void destroy() {
        // Safe to call more than once: the cache update runs only while adId is non-empty, and
        // every release step checks for null first. Close followed by DESTROYED calls it twice.
        // mid, slotId, muted, videoUrl and videoState are kept.
        StarsLog.d(slotId, "native ad destroy");
        if (!TextUtils.isEmpty(adId)) {
            DataHelperFactory.getInstance().updateAdById(adId);
        }

        if (null != adListener) {
            adListener = null;
        }
        if (null != videoListener) {
            videoListener = null;
        }
        if (downloadTask != null) {
            downloadTask = null;
        }
        if (videoView != null) {
            videoView.release();
            videoView = null;
        }
        if (mediaLayout != null) {
            mediaLayout.removeAllViews();
            mediaLayout = null;
        }
        if (container != null) {
            container.setOnTouchListener(null);
            container.setOnClickListener(null);
            // This removes every child of the host's container, not only views this class added.
            container.removeAllViews();
            container = null;
        }
        if (closeView != null) {
            closeView.setOnClickListener(null);
            closeView = null;
        }
        if (bidBean != null) {
            bidBean = null;
        }
        if (slotConfig != null) {
            slotConfig = null;
        }
        if (activityListener != null) {
            ActivityLifecycleDispatcher.getInstance().removeListener(activityListener);
            activityListener = null;
        }
        if (activity != null) {
            activity = null;
        }
        if (exposureTimer != null) {
            // The timer is paused rather than reset before the reference is dropped.
            exposureTimer.pause();
            exposureTimer = null;
        }
        valid = false;
        shown = false;
        clicked = false;
        adId = "";
        reportKey = "";
        uuid = "";
        winPrice = "";
    }

    /**
     * 原生广告曝光
     */
    public final void reportShow() {
        // Notifies the listener, marks the ad shown, reports the impression and buried data, and
        // starts the exposure timer when BidHelper.isFcEnabled allows. Example: charge type 1
        // after bidingWin("320") reports "320"; without bidingWin the own bid price is used.
        StarsLog.i(slotId, "native ad show");
        if (null != adListener) {
            adListener.onNativeAdShow();
        }
        shown = true;
        if (AdUtils.hasEvents(bidBean) && AdUtils.isNotEmpty(bidBean.getAds().get(0).getEvents().getImpUrls())) {
            if (null == slotConfig || slotConfig.getChargeType() == 0 || TextUtils.isEmpty(winPrice)) {
                EventTracker.reportImpression(reportKey, bidBean.getAds().get(0).getEvents().getImpUrls(), String.valueOf(bidBean.getAds().get(0).getBidPrice()));
            } else {
                EventTracker.reportImpression(reportKey, bidBean.getAds().get(0).getEvents().getImpUrls(), winPrice);
            }
        }
        StatisticsImpl.getInstance().sendBuriedData("native_do_show_action", new BuriedDataBuilder(mid, slotId, uuid));
        // A repeat show resets and restarts the existing timer instead of creating a second one;
        // the timer gets this ad and 3000L.
        if (BidHelper.isFcEnabled(bidBean)) {
            if (exposureTimer == null) {
                exposureTimer = new NativeExposureTimer(this, 3000L);
            } else {
                exposureTimer.reset();
            }
            exposureTimer.start();
        }
    }

    /**
     * 原生广告点击
     */
    public static void handleClick(NativeAdImpl nativeAd) {
        // Clicks before reportShow are ignored entirely, with no tracking and no action.
        StarsLog.i(nativeAd.slotId, "native ad click");
        if (nativeAd.shown) {
            if (BidHelper.isRta(nativeAd.bidBean)) {
                // This reduces to "isLimit or not yet clicked". When it is set, every
                // click notifies the listener; otherwise only the first click does. Nothing is
                // notified when isRta is false, though tracking below still runs.
                if (BidHelper.isLimit(nativeAd.slotConfig) || !BidHelper.isLimit(nativeAd.slotConfig) && !nativeAd.clicked) {
                    if (null != nativeAd.adListener) {
                        nativeAd.adListener.onNativeAdClick();
                    }
                }
            }
            // Set whether or not the listener was notified. Clearing the timer here means only the
            // first click after a show stops it.
            nativeAd.clicked = true;
            if (nativeAd.exposureTimer != null) {
                nativeAd.exposureTimer.reset();
                nativeAd.exposureTimer = null;
            }
            if (AdUtils.hasEvents(nativeAd.bidBean) && AdUtils.isNotEmpty(nativeAd.bidBean.getAds().get(0).getEvents().getClickUrls())) {
                // Sends the recorded down and up coordinates, with 0 as the last argument.
                EventTracker.reportClick(nativeAd.reportKey, nativeAd.bidBean.getAds().get(0).getEvents().getClickUrls(), nativeAd.clickDownX, nativeAd.clickDownY, nativeAd.clickUpX, nativeAd.clickUpY, 0);
            }
            // AdActionHandler performs the click action and returns a position string, which is
            // recorded with the down coordinates in the click buried data.
            String clickPosition = AdActionHandler.getInstance().handleClick(nativeAd.activity, nativeAd.bidBean, nativeAd.mid, nativeAd.slotId, nativeAd.uuid);
            StatisticsImpl.getInstance().sendBuriedData("native_do_click_action", new BuriedDataBuilder(nativeAd.mid, nativeAd.slotId, nativeAd.uuid).setClickPosition(nativeAd.clickDownX, nativeAd.clickDownY, clickPosition));
        }
    }
}
