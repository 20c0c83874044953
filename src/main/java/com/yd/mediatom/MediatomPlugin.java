/*
 * Bridges the Dart method channel "mediatom" to the ad SDK. onMethodCall reads placeId, reqId,
 * action, size and user arguments, then routes by method name (splash, banner, interstitial,
 * reward, template) to a per-kind dispatcher. Each dispatcher's load, show, ready and release
 * handlers create, look up and drop ad objects in adMap, keyed by reqId. SDK listener events
 * return to Dart through callback, which invokes the same method name with the reqId and an event
 * string. Banner and template views are cached in MediatomViewTempUtil under the reqId so the
 * registered platform view can embed them.
 */
package com.yd.mediatom;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import com.yd.saas.api.AdParams;
import com.yd.saas.api.mixNative.NativeAd;
import com.yd.saas.api.mixNative.NativeAdView;
import com.yd.saas.api.mixNative.NativeEventListener;
import com.yd.saas.api.mixNative.NativeLoadListener;
import com.yd.saas.api.mixNative.NativePrepareInfo;
import com.yd.saas.base.interfaces.AdViewBannerListener;
import com.yd.saas.base.interfaces.AdViewInterstitialListener;
import com.yd.saas.base.interfaces.AdViewVideoCheckListener;
import com.yd.saas.base.interfaces.AdViewVideoListener;
import com.yd.saas.common.util.ViewHelper;
import com.yd.saas.common.util.feature.Consumer;
import com.yd.saas.config.exception.YdError;
import com.yd.saas.config.utils.LogcatUtil;
import com.yd.saas.ydsdk.YdBanner;
import com.yd.saas.ydsdk.YdInterstitial;
import com.yd.saas.ydsdk.YdVideo;
import com.yd.saas.ydsdk.api.YdSDK;
import com.yd.saas.ydsdk.manager.YdConfig;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class MediatomPlugin implements FlutterPlugin,ActivityAware,MethodChannel.MethodCallHandler {
    /** The platform view type that shows a banner's or template's view by its reqId. */
    public static final String VIEW_TYPE = "mediatom/ad_view";
    /**
     * Created when the engine attaches and set to null when it detaches; callback checks it, so
     * SDK events that arrive after detach go nowhere.
     */
    private MethodChannel channel;
    /**
     * Application context from the engine binding; only init uses it, to configure the SDK.
     */
    private Context mContext;

    /**
     * Held weakly so the plugin does not keep a destroyed Activity alive; replaced on every attach
     * or reattach and cleared on either kind of detach.
     */
    private WeakReference<Activity> mActivityWeakReference;

    /**
     * Every live ad object, of every kind, keyed by the Dart-side reqId. Entries leave through a
     * release action or when the engine detaches, and a stored ad that is ready makes a later load
     * for that reqId skip the request.
     */
    private final HashMap<String, Object> adMap = new HashMap<>();

    /**
     * Overwrites any entry under the same reqId without tearing it down, so each load path
     * destroys or releases the previous ad itself before calling this.
     */
    private void addAd(@NonNull String reqId, Object o) {
        adMap.put(reqId, o);
    }

    /**
     * 初始化SDK，从call中读取appId、channelId、extra(JSON格式的自定义参数)和debug
     *
     * @param call
     */
    private void init(@NonNull MethodCall call) {
        String appId = call.argument("appId");
        String channelId = call.argument("channelId");
        String ydCustomMap = call.argument("extra");
        // Boolean.TRUE.equals treats a missing or null debug argument as false instead of unboxing
        // null.
        boolean debug = Boolean.TRUE.equals(call.argument("debug"));
        // The extra argument is JSON object text whose top-level keys become the SDK custom map,
        // with each value stored as JSONObject.get returns it, so a nested object stays a
        // JSONObject; an empty or missing extra skips this block.
        if (!TextUtils.isEmpty(ydCustomMap)) {
            try {
                JSONObject jsonObject = new JSONObject(ydCustomMap);

                Map<String, Object> customMap = new HashMap<>();
                Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    customMap.put(key, jsonObject.get(key));
                }
                // Reached only if every key was copied; a parse or read error skips setting the
                // map, and init below still runs.
                YdConfig.getInstance().setCustomMap(customMap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Runs whether extra was absent, parsed or rejected, so a malformed extra never blocks SDK
        // initialisation.
        YdConfig.getInstance().init(mContext, appId, channelId, debug);
    }
    /**
     * 开屏广告
     *
     * @param call
     * @param placeId
     * @param reqId
     * @param action
     * @param result
     */
    private void splash(@NonNull MethodCall call, String placeId, String reqId, String action, MethodChannel.Result result) {
        // Splash alone reads the extra "logo" argument, and only for load; any action besides
        // load, show, ready and release answers notImplemented.
        switch (action) {
            case "load":
                String logo = call.argument("logo");
                loadSplash(placeId, reqId, logo, result);
                break;
            case "show":
                showSplash(reqId, result);
                break;
            case "ready":
                isReadySplash(reqId, result);
                break;
            case "release":
                releaseSplash(reqId);
                // Release answers success even when nothing was stored under the reqId.
                result.success("release splash is finish");
                break;
            default:
                result.notImplemented();
                break;
        }
    }

    /**
     * The Dart result is answered as soon as the request is issued; readiness and failure reach
     * Dart later as callback events with method "splash".
     */
    private void loadSplash(String placeId, String reqId, String logo, MethodChannel.Result result) {
        SpreadManager splash = getAd(reqId);
        // A stored splash that is not ready yet is replaced by a new request under the same reqId.
        if (splash != null && splash.isReady()) {
            LogcatUtil.d("YdSDk_Flutter", "loadSplash placeId:" + placeId + ", but is Ready");
            // A synthetic ready event is sent so Dart sees the same event it would after a fresh
            // load.
            callback(reqId, "splash", "ready");
            result.success("load splash is finish");
            return;
        }
        // Checked before the old splash is destroyed, so a load without an Activity leaves the
        // stored splash untouched.
        Activity activity = getActivity();
        if (activity == null) {
            result.error("loadSplash, but Activity is null", null, null);
            return;
        }
        if (splash != null) {
            splash.destroy();
        }
        SpreadManager spreadManager = new SpreadManager(placeId,logo);
        // SpreadManager reports its own events as strings that are forwarded as the event name;
        // failures arrive as a message sent in errMsg.
        spreadManager.loadSpread(activity,
                s -> callback(reqId, "splash", s),
                s -> callFailed(reqId, "splash", s)
        );
        // The previous splash was destroyed above, so the replaced entry holds no live ad.
        addAd(reqId, spreadManager);
        result.success("load splash is finish");
    }

    /**
     * 查询开屏是否准备完毕
     *
     * @param result
     */
    private void isReadySplash(String reqId, MethodChannel.Result result) {
        // A missing entry answers false rather than an error, so Dart can poll before loading.
        SpreadManager spreadManager = getAd(reqId);
        if (spreadManager != null) {
            result.success(spreadManager.isReady());
        } else {
            result.success(false);
        }
    }

    /**
     * 显示开屏
     *
     * @param result
     */
    private void showSplash(String reqId, MethodChannel.Result result) {
        // Unlike the ready query, a missing splash is an error; readiness is not checked here, and
        // the show is handed to SpreadManager as is.
        SpreadManager splash = getAd(reqId);
        if (splash == null) {
            result.error("showSplash, but Splash is null", null, null);
            return;
        }
        Activity activity = getActivity();
        if (activity == null) {
            result.error("showSplash, but Activity is null", null, null);
            return;

        }

        // The entry stays in adMap after showing; only a release action or engine detach removes
        // it.
        splash.show(activity);
        result.success("showSplash is finish");
    }

    /**
     * 释放开屏
     *
     * @param reqId
     */
    private void releaseSplash(String reqId) {
        SpreadManager spreadManager = getAd(reqId);
        if (spreadManager != null) {
            spreadManager.destroy();
        }
        removeAd(reqId);
    }

    /**
     * banner广告
     *
     * @param placeId
     * @param reqId
     * @param action
     * @param result
     */
    private void banner(String placeId, String reqId, String action, MethodChannel.Result result, int expressWidth, int expressHeight) {
        // Banners have no show action; Dart displays the cached view by creating the VIEW_TYPE
        // platform view with the same reqId.
        switch (action) {
            case "load":
                loadBanner(placeId, reqId, result, expressWidth, expressHeight);
                break;
            case "ready":
                isReadyBanner(reqId, result);
                break;
            case "release":
                releaseBanner(reqId);
                result.success("release Banner is finish");
                break;
            default:
                result.notImplemented();
                break;
        }
    }

    /**
     * YdBanner is asked no ready state here; ready means a view for this reqId is in the view
     * cache.
     */
    private void loadBanner(String placeId, String reqId, MethodChannel.Result result, int expressWidth, int expressHeight) {
        YdBanner banner = getAd(reqId);
        // A stored banner without a received view is replaced by a new request under the same reqId.
        if (banner != null && MediatomViewTempUtil.getInstance().getAdView(reqId) != null) {
            LogcatUtil.d("YdSDk_Flutter", "loadBanner placeId:" + placeId + ", but is Ready");
            callback(reqId, "banner", "ready");
            result.success("load Banner is finish");
            return;
        }
        Activity activity = getActivity();
        if (activity == null) {
            result.error("loadBanner, but Activity is null", null, null);
            return;
        }
        if (banner != null) {
            banner.destroy();
        }
        YdBanner.Builder builder = new YdBanner.Builder(activity)
                .setKey(placeId)
                .setBannerListener(new AdViewBannerListener() {

                    @Override
                    public void onReceived(View bannerView) {
                        // The view is cached before the ready event goes out, so Dart can create
                        // the platform view as soon as it sees ready.
                        MediatomViewTempUtil.getInstance().addAdView(reqId, bannerView);
                        callback(reqId, "banner", "ready");
                    }
                    @Override
                    public void onAdFailed(YdError error) {
                        callFailed(reqId, "banner", error.toString());
                    }
                    @Override
                    public void onAdClick(String s) {
                        callback(reqId, "banner", "click");
                    }
                    @Override
                    public void onAdExposure() {
                        callback(reqId, "banner", "show");
                    }
                    @Override
                    public void onClosed() {
                        callback(reqId, "banner", "closed");
                    }
                });
        // Zero or negative sizes, which is also what onMethodCall passes when Dart omits them,
        // leave the SDK's default size.
        if (expressWidth > 0) {
            builder.setExpressWidth(expressWidth);
        }
        if (expressHeight > 0) {
            builder.setExpressHeight(expressHeight);
        }
        banner = builder.build();
        banner.requestBanner();
        // Stored as soon as the request is issued, so ready, load and release can find it; it is
        // ready once onReceived has cached its view.
        addAd(reqId, banner);
        result.success("load Banner is finish");
    }


    /**
     * 判断banner广告是否加载完成
     *
     * @param reqId
     * @param result
     */
    private void isReadyBanner(String reqId, MethodChannel.Result result) {
        YdBanner banner = getAd(reqId);
        if (banner != null) {
            // True only after onReceived has cached a view; a banner that failed or is still
            // loading answers false.
            result.success(MediatomViewTempUtil.getInstance().getAdView(reqId) != null);
        } else {
            result.success(false);
        }
    }
    /**
     * 释放banner
     *
     * @param reqId
     */
    private void releaseBanner(String reqId) {
        YdBanner banner = getAd(reqId);
        if (banner != null) {
            // Destroyed before removeAd drops both the banner entry and its cached view.
            banner.destroy();
        }
        removeAd(reqId);
    }

    /**
     * 激励广告
     *
     * @param placeId
     * @param reqId
     * @param action
     * @param result
     * @param userId
     * @param customData
     */
    private void reward(String placeId, String reqId, String action, MethodChannel.Result result, String userId, String customData) {
        // userId and customData are used only by load; customData comes from the same "extra" key
        // that init parses as JSON, but here it is passed as plain text.
        switch (action) {
            case "load":
                loadRewardVideo(placeId, reqId, result, userId, customData);
                break;
            case "ready":
                isReadyRewardVideo(reqId, result);
                break;
            case "show":
                showRewardVideo(reqId, result);
                break;
            case "release":
                releaseRewardVideo(reqId);
                result.success("release RewardVideo is finish");
                break;
            default:
                result.notImplemented();
                break;
        }
    }
    private void loadRewardVideo(String placeId, String reqId, MethodChannel.Result result, String userId, String customData) {
        YdVideo video = getAd(reqId);
        // Only a ready video short-circuits; a stored video that is not ready is destroyed below
        // and replaced.
        if (video != null && video.isReady()) {
            LogcatUtil.d("YdSDk_Flutter", "loadRewardVideo placeId:" + placeId + ", but is Ready");
            callback(reqId, "reward", "ready");
            result.success("load RewardVideo is finish");
            return;
        }
        Activity activity = getActivity();
        if (activity == null) {
            result.error("loadRewardVideo, but Activity is null", null, null);
            return;
        }
        YdVideo.Builder builder = new YdVideo.Builder(activity).setKey(placeId).setVideoListener(new AdViewVideoListener() {
            @Override
            public void onVideoPrepared() {
                // onVideoPrepared is what Dart receives as ready; isReady on the YdVideo answers
                // the ready query.
                callback(reqId, "reward", "ready");
            }

            @Override
            public void onAdShow() {
                callback(reqId, "reward", "show");
            }

            @Override
            public void onAdClose() {
                callback(reqId, "reward", "closed");
            }

            @Override
            public void onVideoCompleted() {
                callback(reqId, "reward", "completed");
            }

            @Override
            public void onVideoReward(double v) {
                // The reward amount is not forwarded; Dart gets only the "reward" event, and a
                // skipped video sends no event at all.
                callback(reqId, "reward", "reward");
            }

            @Override
            public void onSkipVideo() {

            }

            @Override
            public void onAdFailed(YdError error) {
                callFailed(reqId, "reward", error.toString());
            }

            @Override
            public void onAdClick(String s) {
                callback(reqId, "reward", "click");
            }
        });
        // User id, customData and the check listener are set only when userId is non-empty, so
        // customData without a userId is ignored.
        if (!TextUtils.isEmpty(userId)) {
            builder.setUserId(userId);
            builder.setCustomData(customData);
            builder.setAdViewVideoCheckListener(new AdViewVideoCheckListener() {
                @Override
                public void onVideoCheckReward(String s) {

                }
            });
        }
        // The old video is destroyed after the new builder is configured but before the new video
        // is built, and only when the Activity check passed.
        if (video != null) {
            video.destroy();
        }
        video = builder.build();
        // Stored right after the request is issued, so ready and release can find it while it is
        // still loading.
        video.requestRewardVideo();
        addAd(reqId, video);
        result.success("load RewardVideo is finish");
    }
    /**
     * 判断激励视频是否加载完成
     *
     * @param reqId
     * @param result
     */
    private void isReadyRewardVideo(String reqId, MethodChannel.Result result) {
        YdVideo video = getAd(reqId);
        if (video != null) {
            result.success(video.isReady());
        } else {
            result.success(false);
        }
    }
    /**
     * 显示激励视频广告
     *
     * @param reqId
     * @param result
     */
    private void showRewardVideo(String reqId, MethodChannel.Result result) {
        YdVideo video = getAd(reqId);
        if (video == null) {
            result.error("show RewardVideo, but YdVideo is null", null, null);
            return;
        }
        // Showing a video that is not ready is reported as an error; nothing is queued to show
        // later.
        if (video.isReady()) {
            video.show();
            result.success("show RewardVideo is finish");
        } else {
            result.error("show Interstitial, but YdVideo is not ready", null, null);
        }
    }
    /**
     * 释放激励广告
     *
     * @param reqId
     */
    private void releaseRewardVideo(String reqId) {
        YdVideo video = getAd(reqId);
        if (video != null) {
            // Destroyed before removeAd drops the entry, so a later load for this reqId starts
            // fresh.
            video.destroy();
        }
        removeAd(reqId);
    }

    /**
     * 插屏广告
     *
     * @param placeId
     * @param reqId
     * @param action
     * @param result
     */
    private void interstitial(String placeId, String reqId, String action, MethodChannel.Result result) {
        // Same action set as splash but without a logo; the ad is built and shown through
        // YdInterstitial.
        switch (action) {
            case "load":
                loadInterstitial(placeId, reqId, result);
                break;
            case "show":
                showInterstitial(reqId, result);
                break;
            case "ready":
                isReadyInterstitial(reqId, result);
                break;
            case "release":
                releaseInterstitial(reqId);
                result.success("release Interstitial is finish");
                break;
            default:
                result.notImplemented();
                break;
        }
    }
    private void loadInterstitial(String placeId, String reqId, MethodChannel.Result result) {
        YdInterstitial interstitial = getAd(reqId);
        // Only a ready interstitial short-circuits; one that is still loading or has failed is
        // destroyed below and rebuilt.
        if (interstitial != null && interstitial.isReady()) {
            LogcatUtil.d("YdSDk_Flutter", "loadInterstitial placeId:" + placeId + ", but is Ready");
            callback(reqId, "interstitial", "ready");
            result.success("load Interstitial is finish");
            return;
        }

        Activity activity = getActivity();
        if (activity == null) {
            result.error("loadInterstitial, but Activity is null", null, null);
            return;
        }
        if (interstitial != null) {
            interstitial.destroy();
        }
        interstitial = new YdInterstitial.Builder(activity)
                .setKey(placeId)
                .setInterstitialListener(new AdViewInterstitialListener() {
                    @Override
                    public void onAdReady() {
                        callback(reqId, "interstitial", "ready");
                    }
                    @Override
                    public void onAdDisplay() {
                        callback(reqId, "interstitial", "show");
                    }
                    @Override
                    public void onAdClick(String s) {
                        callback(reqId, "interstitial", "click");
                    }
                    @Override
                    public void onAdFailed(YdError error) {
                        callFailed(reqId, "interstitial", error.toString());
                    }
                    @Override
                    public void onAdClosed() {
                        callback(reqId, "interstitial", "closed");
                    }
                })
                .build();
        interstitial.requestInterstitial();
        // Stored as soon as the request is issued, so ready and release can find it while it is
        // loading.
        addAd(reqId, interstitial);
        result.success("load Interstitial is finish");
    }

    /**
     * 判断插屏广告是否加载完成
     *
     * @param reqId
     * @param result
     */
    private void isReadyInterstitial(String reqId, MethodChannel.Result result) {
        YdInterstitial interstitial = getAd(reqId);
        if (interstitial != null) {
            result.success(interstitial.isReady());
        } else {
            result.success(false);
        }
    }

    /**
     * 显示插屏广告
     *
     * @param reqId
     * @param result
     */
    private void showInterstitial(String reqId, MethodChannel.Result result) {

        YdInterstitial interstitial = getAd(reqId);

        if (interstitial == null) {
            result.error("show Interstitial, but YdInterstitial is null", null, null);
            return;
        }
        // Showing an interstitial that is not ready is reported as an error rather than waiting
        // for it.
        if (interstitial.isReady()) {
            interstitial.show();
            result.success("show Interstitial is finish");
        } else {
            result.error("show Interstitial, but YdInterstitial is not ready", null, null);
        }

    }

    /**
     * 释放
     *
     * @param reqId
     */
    private void releaseInterstitial(String reqId) {
        YdInterstitial interstitial = getAd(reqId);
        if (interstitial != null) {
            interstitial.destroy();
        }
        removeAd(reqId);
    }
    /**
     * 模板广告
     *
     * @param placeId
     * @param reqId
     * @param action
     * @param result
     * @param width
     * @param height
     */
    private void template(String placeId, String reqId, String action, MethodChannel.Result result, int width, int height) {
        // Like banner, templates have no show action; the rendered view is embedded by the
        // platform view for the same reqId.
        switch (action) {
            case "load":
                loadTemplate(placeId, reqId, result, width, height);
                break;
            case "ready":
                isReadyTemplate(reqId, result);
                break;
            case "release":
                releaseTemplate(reqId);
                result.success("release Template is finish");
                break;
            default:
                result.notImplemented();
                break;
        }
    }

    /**
     * Result is answered before the SDK load completes; the entry and view appear only in
     * onNativeAdLoaded.
     */
    private void loadTemplate(final String placeId, final String reqId, MethodChannel.Result result, int width, int height) {
        NativeAd nativeAd = getAd(reqId);
        // Any stored NativeAd counts as ready, since entries are added only on a successful load.
        if (nativeAd != null) {
            LogcatUtil.d("YdSDk_Flutter", "loadTemplate placeId:" + placeId + ", but is Ready");
            callback(reqId, "template", "ready");
            result.success("load Template is finish");
            return;
        }
        Activity activity = getActivity();
        if (activity == null) {
            result.error("loadTemplate, but Activity is null", null, null);
            return;
        }
        AdParams.Builder builder = new AdParams.Builder(placeId);
        // Same rule as banners: a width or height of zero, including an omitted argument, keeps
        // the SDK default.
        if (width > 0) {
            builder.setExpressWidth(width);
        }
        if (height > 0) {
            builder.setExpressHeight(height);
        }
        YdSDK.loadMixNative(activity, builder.build(), new NativeLoadListener() {
            @Override
            public void onAdFailed(YdError error) {
                callFailed(reqId, "template", error.toString());
            }

            @Override
            public void onNativeAdLoaded(NativeAd nativeAd) {
                // A null ad sends neither ready nor failed to Dart.
                if (nativeAd != null) {
                    // Stored only on success. After a failed load there is no entry, so
                    // isReadyTemplate keeps answering false. An ad that an earlier request stored
                    // under this reqId is released first.
                    NativeAd stored = getAd(reqId);
                    if (stored != null) {
                        stored.release();
                    }
                    addAd(reqId, nativeAd);
                    // The event listener is attached after the ad is stored, so its show, click,
                    // failed and closed events reach Dart under this reqId; video progress events
                    // are not forwarded.
                    nativeAd.setNativeEventListener(new NativeEventListener() {
                        @Override
                        public void onAdImpressed(NativeAdView ad) {
                            callback(reqId, "template", "show");
                        }
                        @Override
                        public void onAdClicked(NativeAdView ad) {
                            callback(reqId, "template", "click");
                        }
                        @Override
                        public void onAdFailed(NativeAdView ad, YdError error) {
                            callFailed(reqId, "template", error.toString());
                        }
                        @Override
                        public void onAdVideoStart(NativeAdView ad) {

                        }

                        @Override
                        public void onAdVideoProgress(NativeAdView ad, long time) {

                        }

                        @Override
                        public void onAdVideoEnd(NativeAdView ad) {

                        }

                        @Override
                        public void onAdClose(NativeAdView ad) {
                            callback(reqId, "template", "closed");
                        }
                    });
                    // Rendered before ready is sent, so the view cache is filled when Dart reacts;
                    // a non-express ad caches no view yet still reports ready.
                    renderNativeView(reqId, nativeAd);
                    callback(reqId, "template", "ready");
                }
            }
        });
        result.success("load Template is finish");
    }
    /**
     * 渲染模板view
     *
     * @param reqId
     * @param nativeAd
     */
    private void renderNativeView(String reqId, NativeAd nativeAd) {
        Activity activity = getActivity();

        // Without an attached Activity nothing is rendered or cached, though the ad stays stored
        // and ready is still sent.
        if (nativeAd != null && activity != null) {
            if (nativeAd.isNativeExpress()) {
                // The SDK media view fills a NativeAdView container, which is rendered, prepared
                // with the Activity and then cached under reqId for the platform view.
                NativeAdView nativeAdView = new NativeAdView(activity);
                //配置参数,广告打底容器
                nativeAdView.addView(nativeAd.getAdMaterial().getAdMediaView(), ViewHelper.getMatchParent());
                nativeAd.renderAdContainer(nativeAdView, null);

                NativePrepareInfo nativePrepareInfo = new NativePrepareInfo();
                nativePrepareInfo.setActivity(activity);
                nativeAd.prepare(nativePrepareInfo);
                MediatomViewTempUtil.getInstance().addAdView(reqId, nativeAdView);
            }
        }
    }
    /**
     * 判断模板广告是否加载完成
     *
     * @param reqId
     * @param result
     */
    private void isReadyTemplate(String reqId, MethodChannel.Result result) {
        NativeAd nativeAd = getAd(reqId);
        if (nativeAd != null) {
            // Stored means loaded, so this matches the load short-circuit above.
            result.success(true);
        } else {
            result.success(false);
        }
    }
    /**
     * 释放模板广告
     *
     * @param reqId
     */
    private void releaseTemplate(String reqId) {
        NativeAd nativeAd = getAd(reqId);
        if (nativeAd != null) {
            nativeAd.release();
        }
        removeAd(reqId);
    }

    /**
     * 获取广告
     *
     * @param reqId
     */
    private <T> T getAd(String reqId) {
        // The cast is unchecked, so T is chosen by the caller's variable type and the real check
        // happens at that assignment; a reqId is expected to hold one ad kind at a time.
        return (T) adMap.get(reqId);
    }

    /**
     * Drops both the ad object and its cached view; callers destroy or release the ad before
     * calling this.
     */
    private void removeAd(String reqId) {
        adMap.remove(reqId);
        MediatomViewTempUtil.getInstance().removeAdView(reqId);
    }

    private void callFailed(String reqId, String method, String msg) {
        // Every failure uses the shared "failed" event and adds the message under errMsg.
        callback(reqId, method, "failed", result -> result.put("errMsg", msg));
    }

    private void callback(String reqId, String method, String event) {
        callback(reqId, method, event, null);
    }

    /**
     * Events are dropped silently while no engine is attached, so there is no channel. The payload
     * always holds reqId and event; Dart tells ad kinds apart by the method name.
     */
    private void callback(String reqId, String method, String event, Consumer<Map<String, String>> consumer) {
        if (channel == null) {
            return;
        }
        // All values are strings, e.g. a banner failure sends {reqId: "r1", event: "failed",
        // errMsg: <error text>} with method "banner".
        HashMap<String, String> result = new HashMap<>();
        result.put("reqId", reqId);
        result.put("event", event);
        if (consumer != null) {
            consumer.accept(result);
        }
        // No result callback is passed, so Dart's reply to the event is ignored.
        channel.invokeMethod(method, result);
    }

    private Activity getActivity() {
        // Null while no Activity is attached or once it has been collected; every load and
        // show path checks for this.
        return mActivityWeakReference != null ? mActivityWeakReference.get() : null;
    }

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
        mContext = flutterPluginBinding.getApplicationContext();
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "mediatom");
        channel.setMethodCallHandler(this);
        // Each platform view of this type becomes a new NativeAndroidView, which looks up the
        // cached ad view by the reqId in its creation arguments.
        flutterPluginBinding.getPlatformViewRegistry().registerViewFactory(VIEW_TYPE, new PlatformViewFactory() {
            @Override
            public PlatformView create(Context context, int viewId, Object args) {
                return new NativeAndroidView(context, viewId, args);
            }
        });
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        // The channel is cleared before the release loop, so events raised while ads are torn down
        // are dropped.
        channel.setMethodCallHandler(null);
        channel = null;
        // Iterates over a copy of the keys because each release removes its entry from adMap
        // during the loop.
        for (String reqId : new ArrayList<>(adMap.keySet())) {
            Object ad = adMap.get(reqId);
            // The runtime type picks the matching release path: destroy for SDK ads and splash,
            // release for NativeAd; each also clears the cached view.
            if (ad instanceof SpreadManager) {
                releaseSplash(reqId);
            } else if (ad instanceof YdBanner) {
                releaseBanner(reqId);
            } else if (ad instanceof YdVideo) {
                releaseRewardVideo(reqId);
            } else if (ad instanceof YdInterstitial) {
                releaseInterstitial(reqId);
            } else if (ad instanceof NativeAd) {
                releaseTemplate(reqId);
            }
        }
    }

    /**
     * 按method分发到对应的广告类型，init单独处理
     *
     * @param call
     * @param result
     */
    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        String method = call.method;
        // init skips the ad argument parsing and answers success right after configuration.
        if (TextUtils.equals(method, "init")) {//初始化
            init(call);

            result.success("init finish");
            return;
        }
        String placeId = call.argument("placeId");
        String reqId = call.argument("reqId");
        String action = call.argument("action");
        String userId = call.argument("userId");
        String customData = call.argument("extra");
        // An omitted width comes back as null and unboxing it throws, as does a non-integer value;
        // the catch turns either into 0, which the size checks treat as unset.
        int width;
        try {
            width = call.argument("width");
        } catch (Exception e) {
            e.printStackTrace();
            width = 0;
        }
        int height;
        try {
            height = call.argument("height");
        } catch (Exception e) {
            e.printStackTrace();
            height = 0;
        }
        LogcatUtil.e("YDSDK",reqId);
        // Checked before dispatch, so every ad method with a missing or empty action answers
        // notImplemented.
        if (TextUtils.isEmpty(action)) {
            LogcatUtil.e("YdSDk_Flutter", String.format("method: %s, placeId: %s, but action is empty", method, placeId));
            result.notImplemented();
            return;
        }
        // Unknown method names answer notImplemented; reqId is not checked here, so a null reqId
        // becomes a null map key.
        switch (method) {
            case "splash":
                splash(call, placeId, reqId, action, result);
                break;
            case "banner":
                banner(placeId, reqId, action, result, width, height);
                break;
            case "interstitial":
                interstitial(placeId, reqId, action, result);
                break;
            case "reward":
                reward(placeId, reqId, action, result, userId, customData);
                break;
            case "template":
                template(placeId, reqId, action, result, width, height);
                break;
            default:
                result.notImplemented();
        }
    }

    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
        // Only the Activity is kept; the binding itself is not retained.
        mActivityWeakReference = new WeakReference<>(binding.getActivity());
    }
    /**
     * A config change hands in the new Activity; a detached one is no longer used.
     */
    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {
        mActivityWeakReference = new WeakReference<>(binding.getActivity());
    }
    @Override
    public void onDetachedFromActivityForConfigChanges() {
        // Between a config-change detach and the reattach, load and show paths answer "Activity is
        // null".
        mActivityWeakReference = null;
    }
    @Override
    public void onDetachedFromActivity() {
        mActivityWeakReference = null;
    }
}
