/*
 * Builds and drives one interstitial ad over the activity. onCreate, which Android runs on the
 * first show, picks the countdowns, mute setting and interaction from the bid's interaction block
 * or else from the slot config. It then fills either the cached video or the cached image and
 * wires the close button, the auto-close timer and one gesture mode. show starts the timers,
 * video, gesture views and sensor, reports the impression and notifies the listener. Taps and
 * gestures go through handleClick, which sends the touch points stored in downX/downY/upX/upY with
 * the click report. close reports the video close, releases everything and tells the callback.
 */
package com.yd.saas.interstitial;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.yd.saas.core.bean.AdSlot;
import com.yd.saas.core.bean.BidBean;
import com.yd.saas.core.bean.BuriedDataBuilder;
import com.yd.saas.core.bean.ConfigBean;
import com.yd.saas.core.db.impl.DataHelperFactory;
import com.yd.saas.core.statistics.StatisticsImpl;
import com.yd.saas.core.util.ResourcesUtils;
import com.yd.saas.open.logging.StarsLog;
import com.yd.saas.open.widget.StarsRotateView;
import com.yd.saas.open.widget.StarsShakeView;
import com.yd.saas.open.widget.StarsSlideView;
import com.yd.saas.open.widget.video.StarsVideoView;
import com.yd.saas.sa.stc.banner.BidUtils;
import com.yd.saas.sa.stc.banner.InterstitialEventListener;
import com.yd.saas.sa.stc.banner.LifecycleCallbackAdapter;
import com.yd.saas.sa.stc.download.ActivityLifecycleDispatcher;
import com.yd.saas.sa.stc.download.AdActionHandler;
import com.yd.saas.sa.stc.download.EventTracker;
import com.yd.saas.sa.stc.download.CountdownTimer;
import com.yd.saas.sa.stc.download.ResourceFileCache;
import com.yd.saas.sa.stc.download.ResourceType;
import com.yd.saas.sa.stc.gesture.ShakeListener;
import com.yd.saas.sa.stc.gesture.SlideTouchListener;
import com.yd.saas.sa.stc.player.VideoPlayerCallback;

import java.util.List;

/**
 * 插屏弹窗: the ad's image, or its video once cached (mediaType 1), a close button that becomes
 * active when its countdown ends, and the shake/rotate/slide interactions the bid asks for.
 */
public class InterstitialDialog extends Dialog {

    /**
     * Implemented by the dialog's owner: onRenderError fires when the image cannot be shown, and
     * onClose fires after close has released the dialog.
     */
    public interface InterstitialCallback {
        void onRenderError();

        void onClose();
    }

    /**
     * Shows the seconds left, then the close mark; a click before the end is ignored.
     */
    public static class CloseButton extends TextView {
        /**
         * Set in onCreate only when a close countdown is configured; show starts it and release
         * resets and clears it.
         */
        public CountdownTimer countdownTimer;

        public CloseButton(Context context, AttributeSet attrs) {
            super(context, attrs);
        }
    }

    /**
     * Read in onCreate, which runs on the first show, so it must be set before show; a value of 1
     * selects the video path when the bid has a video.
     */
    public int mediaType;
    public final Activity activity;
    public final BidBean bidBean;
    public final ConfigBean.SlotConfigBean slotConfig;
    public final String requestId;
    public final long slotId;
    public final long mid;
    public final String slotUuid;
    public final InterstitialCallback callback;
    public StarsVideoView videoView;
    public CloseButton closeButton;
    public StarsShakeView shakeView;
    public StarsRotateView rotateView;
    public StarsSlideView slideView;
    public SensorManager sensorManager;
    public Sensor sensor;
    public ShakeListener shakeListener;
    public CountdownTimer autoCloseTimer;
    /**
     * Gates the close button; it becomes true in the close timer's onFinish, or at once in
     * onCreate when closeCountdown is not positive.
     */
    public boolean closable;
    /**
     * Touch points of the last gesture, sent with the click report; taps and slides fill them and
     * shake or rotate zero them.
     */
    public float downX, downY, upX, upY;

    public InterstitialDialog(Activity activity, BidBean bidBean, ConfigBean.SlotConfigBean slotConfig, AdSlot adSlot,
                              String requestId, InterstitialCallback callback) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar);
        this.activity = activity;
        this.bidBean = bidBean;
        this.slotConfig = slotConfig;
        this.requestId = requestId;
        this.slotId = adSlot.getSlotId();
        this.mid = adSlot.getMid();
        this.slotUuid = adSlot.getUuid();
        this.callback = callback;
        // Neither the back key nor an outside touch can dismiss the ad; only close or release do.
        setCancelable(false);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourcesUtils.getLayoutId(activity, "saas_s_interstitial_layout"));
        // Only the first ad of the bid is rendered, so the bid must hold at least one ad.
        BidBean.AdsBean ad = bidBean.getAds().get(0);
        int closeCountdown = slotConfig != null ? slotConfig.getCloseCountdown() : 0;
        int countdown = slotConfig != null ? slotConfig.getCountdown() : 0;
        int shake = 0, rotate = 0, slide = 0;
        // Muted unless a slot config is present with a non-zero videoSound.
        boolean muted = slotConfig == null || slotConfig.getVideoSound() == 0;
        // Interaction settings in the bid win over the slot config.
        if (ad.getInteraction() != null) {
            // With an interaction block every value comes from it, zeros included, so a zero there
            // turns a feature off even when the slot config sets it.
            closeCountdown = ad.getInteraction().getCloseCountdown();
            countdown = ad.getInteraction().getCountdown();
            shake = ad.getInteraction().getShake();
            rotate = ad.getInteraction().getRotate();
            slide = ad.getInteraction().getSlide();
            muted = !ad.getInteraction().isVideoSound();
        } else if (slotConfig != null) {
            // Without an interaction block, the slot config gives the shake sensitivity and slide
            // distance but never rotate, which stays 0.
            shake = slotConfig.getShakeSensitivity();
            slide = slotConfig.getMinSlideDistance();
        }

        View root = findViewById(ResourcesUtils.getViewId(activity, "saas_s_interstitial_root"));
        ImageView imageView = findViewById(ResourcesUtils.getViewId(activity, "saas_s_interstitial_image"));
        // Records where a tap starts and ends, and returns false so the click listener still
        // fires.
        View.OnTouchListener touchRecorder = (v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                downX = event.getX();
                downY = event.getY();
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                upX = event.getX();
                upY = event.getY();
            }
            return false;
        };
        View.OnClickListener clickListener = v -> handleClick(0);

        // The video path needs both mediaType 1 and a video in the bid; otherwise the image path
        // runs, even when mediaType is 1.
        if (mediaType == 1 && BidUtils.hasVideo(bidBean)) {
            BidBean.AdsBean.CreativeBean.AdmBean.VideoBean video = ad.getCreative().getAdm().getVideos().get(0);
            videoView = findViewById(ResourcesUtils.getViewId(activity, "saas_s_interstitial_video"));
            videoView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
            // Plays the locally cached file for the first video, with its URL passed alongside.
            videoView.setVideoSource(1, ResourceFileCache.getInstance().getVideoFile(video.getUrl()), video.getUrl());
            videoView.setMuted(muted);
            videoView.setPlayerCallBack(new VideoPlayerCallback() {
                @Override
                public void onVideoStart() {
                    if (BidUtils.hasEvents(bidBean)) report("VIDEO_START", ad.getEvents().getVideoStartUrls());
                }

                @Override
                public void onVideoComplete() {
                    if (BidUtils.hasEvents(bidBean)) report("VIDEO_COMPLETE", ad.getEvents().getVideoCompleteUrls());
                }
            });
            videoView.setOnTouchListener(touchRecorder);
            videoView.setOnClickListener(clickListener);
        } else {
            String imgUrl = BidUtils.hasImages(bidBean) ? ad.getCreative().getAdm().getImgs().get(0).getUrl() : "";
            byte[] bytes = ResourceFileCache.getInstance().readCachedBytes(imgUrl, ResourceType.IMAGE);
            // A missing or empty cached image ends onCreate before the close button is looked up,
            // so closeButton stays null and show dismisses the dialog right after onRenderError.
            if (bytes == null || bytes.length == 0) {
                StarsLog.w(slotId, "interstitial image missing");
                callback.onRenderError();
                return;
            }
            imageView.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
            imageView.setOnTouchListener(touchRecorder);
            imageView.setOnClickListener(clickListener);
        }

        closeButton = findViewById(ResourcesUtils.getViewId(activity, "saas_s_interstitial_close"));
        closeButton.setOnClickListener(v -> {
            if (closable) close();
        });
        // A positive closeCountdown shows the seconds left and keeps the button inert until the
        // timer finishes; zero or less makes it usable at once.
        if (closeCountdown > 0) {
            closeButton.setText(String.valueOf(closeCountdown));
            closeButton.countdownTimer = new CountdownTimer(closeCountdown * 1000L) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Adding 999 rounds up to whole seconds, so 4200 ms left shows 5 and exactly
                    // 4000 ms shows 4.
                    closeButton.setText(String.valueOf((millisUntilFinished + 999) / 1000));
                }

                @Override
                public void onFinish() {
                    closable = true;
                    closeButton.setText(ResourcesUtils.getStringId(activity, "saas_s_interstitial_close"));
                }
            };
        } else {
            closable = true;
            closeButton.setText(ResourcesUtils.getStringId(activity, "saas_s_interstitial_close"));
        }
        // A video ad closes itself when its countdown ends.
        if (videoView != null && countdown > 0) {
            // Created here but not started; show starts it and release resets it.
            autoCloseTimer = new CountdownTimer(countdown * 1000L) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    close();
                }
            };
        }

        // Shake (click type 2) or rotate (type 5) share the accelerometer listener.
        if (shake > 0 || rotate > 0) {
            // Shake wins when both shake and rotate are set: only the shake view appears, and the
            // shake value sets the sensitivity.
            if (shake > 0) {
                shakeView = findViewById(ResourcesUtils.getViewId(activity, "saas_s_interstitial_shake_view"));
                shakeView.setVisibility(View.VISIBLE);
            } else {
                rotateView = findViewById(ResourcesUtils.getViewId(activity, "saas_s_interstitial_rotate_view"));
                rotateView.setVisibility(View.VISIBLE);
            }
            final int type = shake > 0 ? 2 : 5;
            sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            shakeListener = new ShakeListener(() -> {
                // Sensor gestures have no touch points, so the coordinates are zeroed before the
                // click is reported.
                downX = downY = upX = upY = 0;
                handleClick(type);
            });
            // The configured value is scaled by a tenth; for example, a shake of 15 gives a
            // sensitivity of 1.5.
            shakeListener.sensitivity = (shake > 0 ? shake : rotate) * 0.1f;
        } else if (slide > 0) {
            slideView = findViewById(ResourcesUtils.getViewId(activity, "saas_s_interstitial_slide_view"));
            slideView.setVisibility(View.VISIBLE);
            // Slide is used only when neither shake nor rotate is set; the root's listener passes
            // the gesture's start and end points and reports it as click type 1.
            root.setOnTouchListener(new SlideTouchListener(slide, (dx, dy, ux, uy) -> {
                downX = dx;
                downY = dy;
                upX = ux;
                upY = uy;
                handleClick(1);
            }));
        }
    }

    @Override
    public void show() {
        super.show();
        // A null close button means onCreate stopped at the render error, so the dialog is
        // dismissed at once without starting anything.
        if (closeButton == null) {
            dismiss(); // render failed
            return;
        }
        if (closeButton.countdownTimer != null) closeButton.countdownTimer.start();
        if (autoCloseTimer != null) autoCloseTimer.start();
        if (videoView != null) videoView.setAutoPlay(true);
        if (shakeView != null) shakeView.start();
        if (rotateView != null) rotateView.start();
        if (slideView != null) slideView.start();
        // Registering here rather than in onCreate means sensor events arrive only once the dialog
        // is shown; release unregisters the listener.
        if (sensor != null) {
            sensorManager.registerListener(shakeListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
        StarsLog.i(slotId, "interstitial ad show");
        if (callback instanceof InterstitialEventListener) {
            InterstitialEventListener events = (InterstitialEventListener) callback;
            // Removes the ad from the local store by its id once it has been shown.
            DataHelperFactory.getInstance().deleteAdById(events.adImpl.adId);
            // The lifecycle listener is added once per ad object; later shows reuse it.
            if (events.adImpl.lifecycleListener == null) {
                events.adImpl.lifecycleListener = new LifecycleCallbackAdapter(events);
                ActivityLifecycleDispatcher.getInstance().addListener(events.adImpl.lifecycleListener);
            }
            if (events.adImpl.listener != null) {
                events.adImpl.listener.onInterstitialAdShow();
            }
        }
        // An impression is reported only when the first ad has events with at least one impression
        // URL, and it carries the ad's bid price as text.
        if (BidUtils.hasEvents(bidBean) && BidUtils.isNotEmpty(bidBean.getAds().get(0).getEvents().getImpUrls())) {
            EventTracker.reportImpression(requestId, bidBean.getAds().get(0).getEvents().getImpUrls(),
                    String.valueOf(bidBean.getAds().get(0).getBidPrice()));
        }
        StatisticsImpl.getInstance().sendBuriedData("interstitial_do_show_action",
                new BuriedDataBuilder(mid, slotId, slotUuid));
    }

    /**
     * Click types: 0 tap, 1 slide, 2 shake, 5 rotate.
     */
    public final void handleClick(int type) {
        StarsLog.i(slotId, "interstitial ad click");
        if (callback instanceof InterstitialEventListener && ((InterstitialEventListener) callback).adImpl.listener != null) {
            ((InterstitialEventListener) callback).adImpl.listener.onInterstitialAdClick();
        }
        if (BidUtils.hasEvents(bidBean) && BidUtils.isNotEmpty(bidBean.getAds().get(0).getEvents().getClickUrls())) {
            EventTracker.reportClick(requestId, bidBean.getAds().get(0).getEvents().getClickUrls(),
                    downX, downY, upX, upY, type);
        }
        // AdActionHandler acts on the click and returns a position string, which goes into the
        // click statistic together with the stored touch points.
        String clickPosition = AdActionHandler.getInstance().handleClick(activity, bidBean, mid, slotId, slotUuid);
        StatisticsImpl.getInstance().sendBuriedData("interstitial_do_click_action",
                new BuriedDataBuilder(mid, slotId, slotUuid).setClickPosition(downX, downY, clickPosition));
    }

    public final void close() {
        // A video close is reported only while a video view is in use; release nulls videoView, so
        // a second close does not report it again.
        if (videoView != null && BidUtils.hasEvents(bidBean)) {
            report("VIDEO_CLOSE", bidBean.getAds().get(0).getEvents().getVideoCloseUrls());
        }
        release();
        // Called after release, so the owner sees a dialog that is already dismissed.
        callback.onClose();
    }

    private void report(String name, List<String> urls) {
        if (BidUtils.isNotEmpty(urls)) {
            EventTracker.reportEvents(requestId, name, urls);
        }
    }

    /**
     * Stops timers, video and sensor and dismisses the dialog; safe to call twice.
     */
    public final void release() {
        // Timers are reset and their fields nulled, so a later show finds nothing to restart.
        if (closeButton != null && closeButton.countdownTimer != null) {
            closeButton.countdownTimer.reset();
            closeButton.countdownTimer = null;
        }
        if (autoCloseTimer != null) {
            autoCloseTimer.reset();
            autoCloseTimer = null;
        }
        if (sensorManager != null && shakeListener != null) {
            sensorManager.unregisterListener(shakeListener);
            shakeListener = null;
        }
        if (shakeView != null) shakeView.release();
        if (rotateView != null) rotateView.release();
        if (slideView != null) slideView.release();
        if (videoView != null) {
            videoView.release();
            videoView = null;
        }
        // Dismisses only while the dialog is still showing, since release can also run after the
        // render-error path or an earlier dismiss.
        if (isShowing()) {
            dismiss();
        }
    }
}
