/*
 * Builds and runs a full-screen splash ad view from one bid and the slot's configuration. The
 * constructor calls setupView, which picks a countdown length and an interaction mode and inflates
 * the matching widgets. It then loads cached image or video bytes and sets ready only when there
 * is something to display. show starts the chosen widgets, attaches the splash view to the host
 * container and reports the impression; taps, slides, shakes and red-packet hits all funnel into
 * handleAdClick. The skip area and the countdown end both go through close, which reports video
 * events, notifies the listener and ends in destroy.
 */
package com.yd.saas.splash.ui;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.yd.saas.core.bean.AdSlot;
import com.yd.saas.core.bean.BidBean;
import com.yd.saas.core.bean.BuriedDataBuilder;
import com.yd.saas.core.bean.ConfigBean;
import com.yd.saas.core.db.impl.DataHelperFactory;
import com.yd.saas.core.statistics.StatisticsImpl;
import com.yd.saas.core.util.DensityUtils;
import com.yd.saas.core.util.ResourcesUtils;
import com.yd.saas.open.api.splash.StarsSplashAd;
import com.yd.saas.open.logging.StarsLog;
import com.yd.saas.open.widget.FeedbackDialog;
import com.yd.saas.open.widget.StarsRotateView;
import com.yd.saas.open.widget.StarsShakeView;
import com.yd.saas.open.widget.StarsSkipView;
import com.yd.saas.open.widget.StarsSlideView;
import com.yd.saas.open.widget.redpack.StarsRedPacketRainView;
import com.yd.saas.open.widget.video.StarsVideoView;
import com.yd.saas.sa.stc.banner.BidUtils;
import com.yd.saas.sa.stc.banner.LifecycleListenerImpl;
import com.yd.saas.sa.stc.banner.SplashAdImpl;
import com.yd.saas.sa.stc.download.ActivityLifecycleDispatcher;
import com.yd.saas.sa.stc.download.AdActionHandler;
import com.yd.saas.sa.stc.download.BidHelper;
import com.yd.saas.sa.stc.download.CountdownTimer;
import com.yd.saas.sa.stc.download.EventTracker;
import com.yd.saas.sa.stc.download.ResourceFileCache;
import com.yd.saas.sa.stc.download.ResourceType;
import com.yd.saas.sa.stc.gesture.ShakeListener;
import com.yd.saas.sa.stc.gesture.SlideTouchListener;
import com.yd.saas.sa.stc.player.VideoPlayerCallback;
import com.yd.saas.sa.stc.redpacket.RedPacketPoint;

import java.util.List;

/**
 * Every listener created here writes into the shared touch-coordinate fields and then calls the
 * static handleAdClick with this view and a small interaction code: 0 for taps, 1 for slides, and
 * 2 or 5 for shake or rotate.
 */
@SuppressLint("ViewConstructor")
public class SplashAdView extends FrameLayout {

    /**
     * Set only near the end of setupView, so it stays null when setupView returns early for lack
     * of creative content.
     */
    public StarsSkipView skipView;
    /**
     * True only once setupView has wired a video or decoded image plus the skip countdown; destroy
     * clears it again.
     */
    public boolean ready;
    /**
     * Set at the end of show's startup steps; handleAdClick ignores every click while it is false,
     * and destroy clears it.
     */
    public boolean shown;
    /**
     * Resolved in setupView from the video duration and the interaction or slot countdown; close
     * compares it with the video duration before reporting completion.
     */
    public int countdownSeconds;
    /**
     * Non-zero selects a shake mode (1 to 3) in setupView; startSensor passes it to the listener
     * as sensitivity times 0.1.
     */
    public int shakeSensitivity;
    public int rotateSensitivity;
    public ImageView soundIcon;
    /**
     * Last pointer-down and pointer-up positions, in the coordinates of whichever view caught the
     * touch; handleAdClick forwards them to click reporting and analytics. Shake hits zero them,
     * and red-packet hits set both pairs to the hit point.
     */
    public float downX = 0, downY = 0, upX = 0, upY = 0;
    /**
     * Filled from BidHelper.getDspType in setupView and passed as the first argument of every
     * EventTracker report.
     */
    public String trackingId;
    /**
     * Derived once in setupView from the sensitivities and flags; show reads it again to start the
     * red-packet rain for modes 3, 6 and 9.
     */
    public int interactionType;
    /**
     * Constructor flag that, together with a non-empty redPacketIconUrl, lets setupView swap in
     * the cached red-packet bitmap.
     */
    public boolean showRedPacketIcon;
    public String redPacketIconUrl;
    /**
     * Records that at least one click was handled; for RTA bids on slots that are not limited it
     * keeps the listener from being told of repeat clicks.
     */
    public boolean clicked;
    /**
     * Used as the impression price only when the slot's charge type is non-zero and this string is
     * non-empty; otherwise the bid price is sent.
     */
    public String chargePrice;
    /**
     * Created or reset by show only when BidHelper.isFcEnabled is true; handleAdClick and destroy
     * reset it and drop the reference.
     */
    public CountdownTimer countdownHelper;


    /**
     * Accelerometer registration made by startSensor; destroy unregisters the listener and clears
     * the manager and listener together.
     */
    public SensorManager sensorManager;
    public Sensor sensor;
    public ShakeListener sensorListener;

    /**
     * Final, so destroy keeps it; logging and analytics in close and destroy depend on it still
     * being set.
     */
    public final AdSlot adSlot;
    public BidBean bidBean;
    public StarsVideoView videoView;
    public StarsRedPacketRainView redPacketRainView;
    public StarsShakeView shakeView;
    public StarsRotateView rotateView;
    public StarsSlideView slideView;

    /**
     * Provides countdown, sensitivities, slide distance, full-screen click and sound when the bid
     * carries no interaction block; it also supplies the charge type and the limit check used for
     * RTA clicks.
     */
    public ConfigBean.SlotConfigBean slotConfig;
    public Activity activity;
    /**
     * Every non-null callback is cast to SplashAdImpl.Holder in show, close and handleAdClick, so
     * a caller must pass that type.
     */
    public SplashCallback callback;

    /**
     * The whole layout is built during construction, so the view is fully wired, or left not
     * ready, before the caller can call show.
     */
    public SplashAdView(Activity activity, AdSlot adSlot, BidBean bidBean, ConfigBean.SlotConfigBean slotConfigBean,
                        int mSplashDialogStyleTheme, boolean showRedPacketIcon, SplashCallback callback) {
        super(activity, null, 0);
        this.activity = activity;
        this.adSlot = adSlot;
        this.bidBean = bidBean;
        this.slotConfig = slotConfigBean;
        this.showRedPacketIcon = showRedPacketIcon;
        this.callback = callback;
        setupView(mSplashDialogStyleTheme);
    }

    /**
     * Call only after construction has set ready; it starts the interaction widgets, then attaches
     * the ad, notifies the listener and sends the impression. Note that redPacketRainView is
     * dereferenced for modes 3, 6 and 9, so show must not run after destroy.
     */
    public void show() {
        // The video view is visible only when setupView found a video URL, so image ads skip
        // autoplay.
        if (videoView != null && videoView.getVisibility() == View.VISIBLE) {
            videoView.setAutoPlay(true);
        }
        if (interactionType == 3 || interactionType == 6 || interactionType == 9) {
            redPacketRainView.startRain(activity, DensityUtils.getScreenWidth(), DensityUtils.getScreenHeight());
            redPacketRainView.setVisibility(VISIBLE);
        }
        // setupView assigns at most one of shakeView and rotateView, so the sensor is registered
        // at most once per show.
        if (shakeView != null) {
            startSensor(activity, shakeSensitivity);
            shakeView.start();
        }
        if (rotateView != null) {
            startSensor(activity, rotateSensitivity);
            rotateView.start();
        }
        if (slideView != null) {
            slideView.start();
        }
        if (skipView != null) {
            skipView.startCountdown();
        }
        StarsLog.i(adSlot.getSlotId(), "splash view show");
        // Setting shown before the host container receives the view means handleAdClick accepts
        // clicks from the moment the ad is on screen.
        shown = true;
        if (callback != null) {
            SplashAdImpl.Holder holder = (SplashAdImpl.Holder) callback;
            StarsLog.i(holder.splashAd.slotId, "splash ad show");
            // The cached ad record for this ad id is deleted at display time, before the lifecycle
            // listener is registered with the activity lifecycle dispatcher.
            DataHelperFactory.getInstance().deleteAdById(holder.splashAd.adId);
            holder.splashAd.lifecycleListener = new LifecycleListenerImpl(holder);
            ActivityLifecycleDispatcher.getInstance().addListener(holder.splashAd.lifecycleListener);
            holder.splashAd.container = holder.container;
            // The holder's splash view fills the container in both dimensions, matching the
            // full-screen splash layout.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            SplashAdImpl splashAd = holder.splashAd;
            splashAd.container.addView(splashAd.splashView, params);
            StarsSplashAd.SplashAdListener listener = holder.splashAd.splashListener;
            if (listener != null) {
                listener.onSplashAdShow();
            }
        }
        // Impression URLs come from the first ad only. For example, with charge type 1 and
        // chargePrice "0.8", the price "0.8" is reported; with charge type 0, the first ad's bid
        // price is sent as a string.
        if (BidUtils.hasEvents(bidBean)) {
            if (BidUtils.isNotEmpty(bidBean.getAds().get(0).getEvents().getImpUrls())) {
                if (slotConfig != null && slotConfig.getChargeType() != 0 && !TextUtils.isEmpty(chargePrice)) {
                    EventTracker.reportImpression(trackingId, bidBean.getAds().get(0).getEvents().getImpUrls(), chargePrice);
                } else {
                    EventTracker.reportImpression(trackingId, bidBean.getAds().get(0).getEvents().getImpUrls(), String.valueOf(bidBean.getAds().get(0).getBidPrice()));
                }
            }
        }
        StatisticsImpl.getInstance().sendBuriedData("splash_do_show_action",
                new BuriedDataBuilder(adSlot.getMid(), adSlot.getSlotId(), adSlot.getUuid()));
        // A 3000 ms SplashCountdownTimer is reused across repeated show calls by resetting it
        // rather than creating a new one.
        if (BidHelper.isFcEnabled(bidBean)) {
            if (countdownHelper == null) {
                countdownHelper = new SplashCountdownTimer(this, 3 * 1000L);
            } else {
                countdownHelper.reset();
            }
            countdownHelper.start();
        }
    }

    /**
     * skip true comes from the skip area and leads to onSplashAdSkip; skip false with
     * isVideoComplete true comes from the countdown end and leads to onSplashAdClose. Both paths
     * end in destroy.
     */
    public final void close(boolean skip, boolean isVideoComplete) {
        StarsLog.d(adSlot.getSlotId(), "splash view close");
        StatisticsImpl.getInstance().sendBuriedData("splash_do_close_action",
                new BuriedDataBuilder(adSlot.getMid(), adSlot.getSlotId(), adSlot.getUuid()));
        // The close event is nested under the video-complete URL check, so VIDEO_CLOSE is reported
        // only when the bid lists video-complete URLs.
        if (videoView != null) {
            if (BidUtils.hasEvents(bidBean)) {
                if (BidUtils.isNotEmpty(bidBean.getAds().get(0).getEvents().getVideoCompleteUrls())) {
                    if (BidUtils.hasVideo(bidBean)) {
                        if (isVideoComplete) {
                            // Completion is reported only when the countdown length equals the
                            // video duration. A 15-second video with countdown 0 or 20 gives 15
                            // and reports; a countdown of 5 gives 5 and does not.
                            if (countdownSeconds == bidBean.getAds().get(0).getCreative().getAdm().getVideos().get(0).getDuration()) {
                                List<String> videoCompleteUrls = bidBean.getAds().get(0).getEvents().getVideoCompleteUrls();
                                EventTracker.reportEvents(trackingId, "VIDEO_COMPLETE", videoCompleteUrls);
                            }
                        }
                    }
                    List<String> videoCloseUrls = bidBean.getAds().get(0).getEvents().getVideoCloseUrls();
                    EventTracker.reportEvents(trackingId, "VIDEO_CLOSE", videoCloseUrls);
                }
            }
        }
        // The listener is read before destroy clears callback, which is why the notification must
        // precede the destroy call.
        if (callback != null) {
            if (skip) {
                StarsLog.d(adSlot.getSlotId(), "ad view skip");
                StarsSplashAd.SplashAdListener listener = ((SplashAdImpl.Holder) callback).splashAd.splashListener;
                if (listener != null) {
                    listener.onSplashAdSkip();
                }
            } else {
                StarsLog.d(adSlot.getSlotId(), "ad view close");
                StarsSplashAd.SplashAdListener listener = ((SplashAdImpl.Holder) callback).splashAd.splashListener;
                if (listener != null) {
                    listener.onSplashAdClose();
                }
            }
        }
        // After this, every widget, sensor and bid reference is released, so the view cannot be
        // shown again.
        destroy();
    }

    /**
     * Releases the skip, shake, rotate, slide and video widgets, unregisters the accelerometer,
     * cancels the rain animator and countdown timer, and resets flags and strings. adSlot is final
     * and survives, so the closing log line still works.
     */
    public void destroy() {
        StarsLog.d(adSlot.getSlotId(), "splash view destroy");
        if (skipView != null) {
            skipView.release();
            skipView = null;
        }
        if (callback != null) {
            callback = null;
        }
        // Both references are required to unregister, and the two are cleared together; a manager
        // without a listener is left as it is.
        if (sensorManager != null && sensorListener != null) {
            sensorManager.unregisterListener(sensorListener);
            sensorListener = null;
            sensorManager = null;
        }
        if (sensor != null) {
            sensor = null;
        }
        if (countdownHelper != null) {
            countdownHelper.reset();
            countdownHelper = null;
        }
        // Only the rain animator is cancelled here; the rain view itself has no release call in
        // this method.
        if (redPacketRainView != null) {
            ValueAnimator animator = redPacketRainView.rainAnimator;
            if (animator != null) {
                animator.cancel();
                redPacketRainView.rainAnimator = null;
            }
            redPacketRainView = null;
        }
        if (shakeView != null) {
            shakeView.release();
            shakeView = null;
        }
        if (rotateView != null) {
            rotateView.release();
            rotateView = null;
        }
        if (slideView != null) {
            slideView.release();
            slideView = null;
        }
        if (videoView != null) {
            videoView.release();
            videoView = null;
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
        ready = false;
        clicked = false;
        shown = false;
        trackingId = "";
        chargePrice = "";
    }

    /**
     * Called once from the constructor. Order matters: interaction values and countdown are
     * resolved first, then the layout is inflated and interaction widgets are wired, then the
     * creative is loaded. The skip view is set up last, so an early return leaves it null and
     * ready false.
     */
    @SuppressLint("ClickableViewAccessibility")
    public final void setupView(int mSplashDialogStyleTheme) {
        // Computed before any listener can fire, because every event report passes this id.
        trackingId = BidHelper.getDspType(bidBean);
        int mDuration = 0;
        int minSlideDistance = 0;
        boolean hasFullscreenClick = false;
        boolean hasRpRainInteraction = false;
        boolean muted = false;
        // Values from the bid's interaction block override the slot configuration entirely; the
        // red-packet rain and its icon URL come only from the bid, so a slot-only setup never
        // picks the rain modes.
        if (BidUtils.hasInteraction(bidBean)) {
            BidBean.AdsBean.InteractionBean interaction = bidBean.getAds().get(0).getInteraction();
            mDuration = interaction.getCountdown();
            shakeSensitivity = interaction.getShake();
            rotateSensitivity = interaction.getRotate();
            minSlideDistance = interaction.getSlide();
            hasFullscreenClick = interaction.isFullScreenClick();
            hasRpRainInteraction = interaction.isRedPacketRain();
            muted = !interaction.isVideoSound();
            redPacketIconUrl = interaction.getRedPacketRainIcon();
        } else {
            mDuration = slotConfig.getCountdown();
            shakeSensitivity = slotConfig.getShakeSensitivity();
            rotateSensitivity = slotConfig.getRotateSensitivity();
            minSlideDistance = slotConfig.getMinSlideDistance();
            if (slotConfig.getFullScreenClick() == 1) {
                hasFullscreenClick = true;
            }
            if (slotConfig.getVideoSound() == 0) {
                muted = true;
            }
        }
        // Only the first ad's first video is used, matching the image path, which takes the first
        // image.
        BidBean.AdsBean.CreativeBean.AdmBean.VideoBean videoBean = null;
        if (BidUtils.hasVideo(bidBean)) {
            videoBean = bidBean.getAds().get(0).getCreative().getAdm().getVideos().get(0);
        }
        int videoDuration = videoBean != null ? videoBean.getDuration() : 0;
        // Worked cases: video 0 and countdown 0 gives 5 seconds; video 15 and countdown 0 gives
        // 15; video 15 and countdown 5 gives 5; video 0 and countdown 8 gives 8.
        if (videoDuration == 0 && mDuration == 0) {
            countdownSeconds = 5;
        } else if (videoDuration != 0) {
            if (mDuration == 0) {
                countdownSeconds = videoDuration;
            } else {
                countdownSeconds = Math.min(videoDuration, mDuration);
            }
        } else {
            countdownSeconds = mDuration;
        }
        // 1-3 shake, 4-6 rotate, 7 slide, 8 full screen click, 9 red packet rain, 0 action bar
        if (shakeSensitivity != 0) {
            // Shake outranks rotate, slide, full-screen click and rain; for example shake 10 with
            // no full-screen click and rain enabled gives mode 3, while shake 0, rotate 0 and
            // slide 40 gives 7 whatever the flags say.
            if (hasFullscreenClick) {
                interactionType = 1;
            } else {
                if (!hasRpRainInteraction) {
                    interactionType = 2;
                } else {
                    interactionType = 3;
                }
            }
        } else if (rotateSensitivity != 0) {
            if (hasFullscreenClick) {
                interactionType = 4;
            } else {
                if (!hasRpRainInteraction) {
                    interactionType = 5;
                } else {
                    interactionType = 6;
                }
            }
        } else if (minSlideDistance != 0) {
            interactionType = 7;
        } else if (hasFullscreenClick) {
            interactionType = 8;
        } else if (hasRpRainInteraction) {
            interactionType = 9;
        } else {
            interactionType = 0;
        }
        // Left empty when the bid has no image; the cache lookup below is still made with that
        // empty key.
        String imgUrl = "";
        if (BidUtils.hasImages(bidBean)) {
            imgUrl = bidBean.getAds().get(0).getCreative().getAdm().getImgs().get(0).getUrl();
        }
        // The layout is inflated from a resource looked up by name and attached directly to this
        // FrameLayout, so every findViewById below searches it.
        LayoutInflater.from(activity).inflate(ResourcesUtils.getXmlPullParser(activity,
                "saas_s_splash_layout"), this, true);
        ConstraintLayout splashRoot = findViewById(ResourcesUtils.getViewId(activity,
                "saas_s_splash_root"));
        // Top padding of the status bar height keeps the top row clear of the system bar.
        int statusBarHeight = DensityUtils.getStatusBarHeight(activity);
        View top = findViewById(ResourcesUtils.getViewId(activity, "saas_s_splash_top"));
        top.setPadding(0, statusBarHeight, 0, 0);
        // Records coordinates for taps anywhere on the root. Returning false leaves the event
        // unconsumed, so a click listener set on the root for modes 1, 4 and 8 still fires. Mode 7
        // replaces this listener with the slide detector.
        splashRoot.setOnTouchListener(new OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    downX = event.getX();
                    downY = event.getY();
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    upX = event.getX();
                    upY = event.getY();
                }
                return false;
            }
        });
        // The rain view is looked up for every mode, but it is started and shown only by show for
        // modes 3, 6 and 9.
        redPacketRainView = findViewById(ResourcesUtils.getViewId(activity, "saas_s_skip_red_pack_rain"));
        // The custom icon is applied only when the cache holds non-empty bytes for it; otherwise
        // the rain view keeps its own bitmap.
        if (showRedPacketIcon && !TextUtils.isEmpty(redPacketIconUrl)) {
            byte[] bytes = ResourceFileCache.getInstance().readCachedBytes(redPacketIconUrl, ResourceType.RED_PACKET);
            if (bytes != null && bytes.length > 0) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                redPacketRainView.setRedPacketBitmap(bitmap);
            }
        }
        redPacketRainView.setOnRedPacketClickListener(new StarsRedPacketRainView.OnRedPacketClickListener() {
            @Override
            public void onRedPacketClick(RedPacketPoint point, float x, float y) {
                // The hit point is used for both down and up, so the reported gesture has zero
                // length.
                downX = x;
                upX = x;
                downY = y;
                upY = y;
                handleAdClick(SplashAdView.this, 0);
            }
        });
        // Opens the feedback dialog for the first ad; onFeedbackClick does nothing when the bid
        // has no ads.
        findViewById(ResourcesUtils.getViewId(activity, "saas_s_splash_btn_feedback")).setOnClickListener(this::onFeedbackClick);
        // Modes 1 and 4 combine a shake or rotate widget with full-screen tapping. Modes 2, 3, 5
        // and 6 restrict taps to the widget's own region. Mode 9 relies only on red-packet hits,
        // and mode 0 uses an action bar.
        switch (interactionType) {
            case 1:
                ((ViewStub) findViewById(ResourcesUtils.getViewId(activity, "saas_s_shake_layout"))).inflate();
                shakeView = findViewById(ResourcesUtils.getViewId(activity, "saas_s_shake_view"));
                splashRoot.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleAdClick(SplashAdView.this, 0);
                    }
                });
                break;
            case 2:
            case 3:
                ((ViewStub) findViewById(ResourcesUtils.getViewId(activity, "saas_s_shake_region_layout"))).inflate();
                shakeView = findViewById(ResourcesUtils.getViewId(activity, "saas_s_shake_region_view"));
                View shakeClickView = findViewById(ResourcesUtils.getViewId(activity, "saas_s_shake_region_native"));
                // This region has its own coordinate recorder because its touches arrive in the
                // region's coordinates, not the root's; returning false lets the click listener
                // below still fire.
                shakeClickView.setOnTouchListener(new OnTouchListener() {
                    @SuppressLint("ClickableViewAccessibility")
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            downX = event.getX();
                            downY = event.getY();
                        }
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            upX = event.getX();
                            upY = event.getY();
                        }
                        return false;
                    }
                });
                shakeClickView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleAdClick(SplashAdView.this, 0);
                    }
                });
                break;
            case 4:
                ((ViewStub) findViewById(ResourcesUtils.getViewId(activity, "saas_s_rotate_layout"))).inflate();
                rotateView = findViewById(ResourcesUtils.getViewId(activity, "saas_s_rotate_view"));
                splashRoot.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleAdClick(SplashAdView.this, 0);
                    }
                });
                break;
            case 5:
            case 6:
                ((ViewStub) findViewById(ResourcesUtils.getViewId(activity, "saas_s_rotate_region_layout"))).inflate();
                rotateView = findViewById(ResourcesUtils.getViewId(activity, "saas_s_rotate_region_view"));
                View rotateClickView = findViewById(ResourcesUtils.getViewId(activity, "saas_s_rotate_region_native"));
                rotateClickView.setOnTouchListener(new OnTouchListener() {
                    @SuppressLint("ClickableViewAccessibility")
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            downX = event.getX();
                            downY = event.getY();
                        }
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            upX = event.getX();
                            upY = event.getY();
                        }
                        return false;
                    }
                });
                rotateClickView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleAdClick(SplashAdView.this, 0);
                    }
                });
                break;
            case 7:
                ((ViewStub) findViewById(ResourcesUtils.getViewId(activity, "saas_s_slide_layout"))).inflate();
                slideView = findViewById(ResourcesUtils.getViewId(activity, "saas_s_slide_view"));
                // The slide detector replaces the coordinate recorder on the root and reports a
                // click with code 1 only after the gesture meets minSlideDistance, passing its own
                // start and end points.
                splashRoot.setOnTouchListener(new SlideTouchListener(minSlideDistance, new SlideTouchListener.SlideListener() {
                    @Override
                    public void onSlide(float mDownX, float mDownY, float mUpX, float mUpY) {
                        downX = mDownX;
                        downY = mDownY;
                        upX = mUpX;
                        upY = mUpY;
                        handleAdClick(SplashAdView.this, 1);
                    }
                }));
                break;
            case 8:
                splashRoot.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleAdClick(SplashAdView.this, 0);
                    }
                });
                break;
            // No tap target is wired: clicks come only from the red-packet rain listener set
            // above.
            case 9:
                break;
            case 0:
                ((ViewStub) findViewById(ResourcesUtils.getViewId(activity, "saas_s_splash_actionbar_native_stub"))).inflate();
                View actionBarClickView = findViewById(ResourcesUtils.getViewId(activity, "saas_s_splash_actionbar_native"));
                actionBarClickView.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            downX = event.getX();
                            downY = event.getY();
                        } else if (event.getAction() == MotionEvent.ACTION_UP) {
                            upX = event.getX();
                            upY = event.getY();
                        }
                        return false;
                    }
                });
                actionBarClickView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleAdClick(SplashAdView.this, 0);
                    }
                });
                break;
        }
        // imgUrl is "" when the bid has no image. The same bytes feed the video background blur
        // and the static image below; a video ad without them shows no blur.
        byte[] bytes = ResourceFileCache.getInstance().readCachedBytes(imgUrl, ResourceType.IMAGE);
        // With no cached image bytes and no video URL, nothing can be displayed, so setup stops
        // with ready false and no skip view.
        if (bytes == null && (videoBean == null || TextUtils.isEmpty(videoBean.getUrl()))) {
            ready = false;
            return;
        }
        // video player style: 1 for theme 1002, otherwise 2
        int videoType = 1002 == mSplashDialogStyleTheme ? 1 : 2;
        // The video branch is taken whenever a video URL exists, even if image bytes were found;
        // those bytes then serve only as the blurred backdrop.
        if (videoBean != null && !TextUtils.isEmpty(videoBean.getUrl())) {
            videoView = findViewById(ResourcesUtils.getViewId(activity, "saas_s_splash_video"));
            soundIcon = findViewById(ResourcesUtils.getViewId(activity, "saas_s_splash_sound"));
            videoView.setVisibility(VISIBLE);
            soundIcon.setVisibility(VISIBLE);
            // The cached file and the remote URL are both handed over with the style chosen from
            // the theme.
            videoView.setVideoSource(videoType, ResourceFileCache.getInstance().getVideoFile(videoBean.getUrl()), videoBean.getUrl());
            videoView.setMuted(muted);
            videoView.setMode(4);
            // A selected icon means sound on, so it starts as the inverse of muted, and each tap
            // flips both the icon and the player.
            soundIcon.setSelected(!muted);
            soundIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    soundIcon.setSelected(!soundIcon.isSelected());
                    videoView.toggleMute();
                }
            });
            // Each progress callback re-checks the bid's event lists and reports only non-empty
            // ones; completion is reported from close instead of here.
            videoView.setPlayerCallBack(new VideoPlayerCallback() {
                @Override
                public void onVideoStart() {
                    if (BidUtils.hasEvents(bidBean)) {
                        if (BidUtils.isNotEmpty(bidBean.getAds().get(0).getEvents().getVideoStartUrls())) {
                            List<String> videoStartUrls = bidBean.getAds().get(0).getEvents().getVideoStartUrls();
                            EventTracker.reportEvents(trackingId, "VIDEO_START", videoStartUrls);
                        }
                    }
                }

                @Override
                public void onVideoThirdQuartile() {
                    if (BidUtils.hasEvents(bidBean)) {
                        if (BidUtils.isNotEmpty(bidBean.getAds().get(0).getEvents().getVideoThirdQuartileUrls())) {
                            List<String> videoThirdQuartileUrls = bidBean.getAds().get(0).getEvents().getVideoThirdQuartileUrls();
                            EventTracker.reportEvents(trackingId, "VIDEO_THIRD_QUARTILE", videoThirdQuartileUrls);
                        }
                    }
                }

                @Override
                public void onVideoMidPoint() {
                    if (BidUtils.hasEvents(bidBean)) {
                        if (BidUtils.isNotEmpty(bidBean.getAds().get(0).getEvents().getVideoMidPointUrls())) {
                            List<String> videoMidPointUrls = bidBean.getAds().get(0).getEvents().getVideoMidPointUrls();
                            EventTracker.reportEvents(trackingId, "VIDEO_MID_POINT", videoMidPointUrls);
                        }
                    }
                }

                @Override
                public void onVideoFirstQuartile() {
                    if (BidUtils.hasEvents(bidBean)) {
                        if (BidUtils.isNotEmpty(bidBean.getAds().get(0).getEvents().getVideoFirstQuartileUrls())) {
                            List<String> videoFirstQuartileUrls = bidBean.getAds().get(0).getEvents().getVideoFirstQuartileUrls();
                            EventTracker.reportEvents(trackingId, "VIDEO_FIRST_QUARTILE", videoFirstQuartileUrls);
                        }
                    }
                }

                @Override
                public void onVideoComplete() {

                }
            });
            if (bytes != null) {
                ImageView videoBg = findViewById(ResourcesUtils.getViewId(activity, "saas_s_splash_video_bg"));
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                // Blurred with radius 40 to fill the space around the video.
                Bitmap blurBitmap = BidUtils.blurBitmap(bitmap, 40, false);
                videoBg.setImageDrawable(new BitmapDrawable(activity.getResources(), blurBitmap));
            }
        } else {
            // bytes cannot be null here: without a video URL, the check above has already returned
            // whenever bytes were null.
            ImageView imageView = findViewById(ResourcesUtils.getViewId(activity, "saas_s_splash_iv"));
            ImageView splashBg = findViewById(ResourcesUtils.getViewId(activity, "saas_s_splash_iv_bg"));
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            Drawable drawable = new BitmapDrawable(activity.getResources(), bitmap);
            // Only landscape images get this treatment; for example a 1080×607 bitmap is stretched
            // with FIT_XY between the two guidelines with 15 dp side margins, while a portrait
            // image keeps the layout's default parameters.
            if (drawable.getIntrinsicWidth() > drawable.getIntrinsicHeight()) {
                splashBg.setBackgroundResource(ResourcesUtils.getDrawableId(activity, "saas_s_ic_splash_bg"));
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                Guideline guidelineTop = findViewById(ResourcesUtils.getViewId(activity, "saas_s_splash_guideline_top"));
                Guideline guidelineBottom = findViewById(ResourcesUtils.getViewId(activity, "saas_s_splash_guideline_bottom"));
                params.startToStart = 0;
                params.endToEnd = 0;
                params.topToTop = guidelineTop.getId();
                params.bottomToBottom = guidelineBottom.getId();
                // Height 0 lets the top and bottom guideline constraints decide the image height.
                params.height = 0;
                params.setMargins(DensityUtils.dip2px(15.0F), 0, DensityUtils.dip2px(15.0F), 0);
                imageView.setLayoutParams(params);
            }
            imageView.setImageDrawable(drawable);
        }
        skipView = findViewById(ResourcesUtils.getViewId(activity, "saas_s_splash_skip_view"));
        // The tap target is a separate area around the skip view, and tapping it closes as a skip
        // without completing the video.
        findViewById(ResourcesUtils.getViewId(activity, "saas_s_skip_view_area")).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close(true, false);
            }
        });
        skipView.setSkipText("跳过");
        // The countdown end closes with isVideoComplete true, which allows VIDEO_COMPLETE when the
        // countdown matched the video duration.
        skipView.setCallback(new StarsSkipView.SkipListener() {
            @Override
            public void onCountdownStart() {
            }

            @Override
            public void onCountdownEnd() {
                close(false, true);
            }
        });
        // The countdown is configured here but only started by show.
        skipView.setDownTime(countdownSeconds);
        // Reached only when a video or image was wired, so ready true means the skip view is set.
        ready = true;
    }

    /**
     * Shows the feedback dialog for the first ad, with the activity as its host.
     */
    private void onFeedbackClick(View v) {
        if (!BidUtils.hasAds(bidBean)) return;
        FeedbackDialog.showDialog(activity, bidBean.getAds().get(0));
    }

    /**
     * Single entry point for every click source; interactionType here is the gesture code given to
     * click reporting, not the view's mode field. It ignores clicks before show, optionally
     * notifies the listener, cancels the timer, reports click URLs and hands the click to
     * AdActionHandler.
     */
    public static void handleAdClick(SplashAdView view, int interactionType) {
        if (!view.shown) return;
        StarsLog.i(view.adSlot.getSlotId(), "splash view click");
        // The listener hears of a click only for RTA bids, and then either on every click when the
        // slot is limited or on the first click when it is not.
        if (BidHelper.isRta(view.bidBean)) {
            if ((BidHelper.isLimit(view.slotConfig) || (!BidHelper.isLimit(view.slotConfig)
                    && !view.clicked))) {
                if (view.callback != null) {
                    SplashAdImpl.Holder holder = (SplashAdImpl.Holder) view.callback;
                    StarsLog.i(holder.splashAd.slotId, "splash ad click");
                    StarsSplashAd.SplashAdListener listener = holder.splashAd.splashListener;
                    if (listener != null) {
                        listener.onSplashAdClick();
                    }
                }
            }
        }
        // Set before reporting so that, for RTA bids on slots that are not limited, later clicks
        // skip the listener notification above.
        view.clicked = true;
        // A click stops and discards the show timer; a later show would create a new one.
        if (view.countdownHelper != null) {
            view.countdownHelper.reset();
            view.countdownHelper = null;
        }
        if (BidUtils.hasEvents(view.bidBean)) {
            if (BidUtils.isNotEmpty(view.bidBean.getAds().get(0).getEvents().getClickUrls())) {
                List<String> clickUrls = view.bidBean.getAds().get(0).getEvents().getClickUrls();
                EventTracker.reportClick(view.trackingId, clickUrls, view.downX,
                        view.downY, view.upX, view.upY, interactionType);
            }
        }
        // The position string returned by the action handler is sent with the down coordinates in
        // the click analytics event.
        String clickPosition = AdActionHandler.getInstance().handleClick(view.activity, view.bidBean,
                view.adSlot.getMid(), view.adSlot.getSlotId(), view.adSlot.getUuid());
        StatisticsImpl.getInstance().sendBuriedData("splash_do_click_action",
                new BuriedDataBuilder(view.adSlot.getMid(), view.adSlot.getSlotId(), view.adSlot.getUuid())
                        .setClickPosition(view.downX, view.downY, clickPosition));
    }

    /**
     * Registers an accelerometer listener for both shake and rotate modes; each call overwrites
     * the stored manager, sensor and listener.
     */
    public final void startSensor(Activity activity, int sensitivity) {
        sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // A detected shake carries no touch, so all coordinates are zeroed before the click.
        sensorListener = new ShakeListener(new ShakeListener.ShakeCallback() {
            @Override
            public void onShake() {
                downX = 0;
                downY = 0;
                upX = 0;
                upY = 0;
                // Reports gesture code 2 when a shake sensitivity is set and 5 otherwise, so
                // rotate modes report 5.
                handleAdClick(SplashAdView.this, shakeSensitivity != 0 ? 2 : 5);
            }
        });
        // The listener's sensitivity is a tenth of the given one, so sensitivity 15 gives 1.5.
        sensorListener.sensitivity = sensitivity * 0.1f;
        // Sensitivity is set before registration, so the first readings already use it; destroy
        // undoes this registration.
        sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * Marker type with no methods; the shown code only ever uses it by casting to
     * SplashAdImpl.Holder.
     */
    public interface SplashCallback {
    }
}
