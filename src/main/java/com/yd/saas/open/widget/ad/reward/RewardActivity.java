/*
 * Shows one rewarded ad full screen and reports its show, click, deeplink and close events.
 * onCreate reads the bid and slot config from the intent. It takes interaction settings from the
 * ad's interaction block, or from the slot config when that block is missing, and works out the
 * skip and anti-misclick countdowns. It then inflates the one ViewStub that fits the chosen
 * interaction mode, starts the countdowns and video, broadcasts onAdShow and records the
 * impression. The lifecycle callbacks pause and resume the countdowns, animations, sensor listener
 * and exposure timer together, and onDestroy releases them. Events reach the host as local
 * broadcasts, and clicks from every source go through performClick and onRewardClick.
 */
package com.yd.saas.open.widget.ad.reward;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.yd.saas.core.bean.BidBean;
import com.yd.saas.core.bean.BuriedDataBuilder;
import com.yd.saas.core.bean.ConfigBean;
import com.yd.saas.core.db.impl.DownModel;
import com.yd.saas.core.statistics.StatisticsImpl;
import com.yd.saas.core.util.DensityUtils;
import com.yd.saas.core.util.ResourcesUtils;
import com.yd.saas.open.logging.StarsLog;
import com.yd.saas.open.widget.StarsProgressButton;
import com.yd.saas.open.widget.StarsRotateView;
import com.yd.saas.open.widget.StarsShakeView;
import com.yd.saas.open.widget.StarsSkipView;
import com.yd.saas.open.widget.StarsSlideView;
import com.yd.saas.open.widget.redpack.StarsRedPacketRainView;
import com.yd.saas.open.widget.video.StarsVideoView;
import com.yd.saas.sa.stc.banner.AdUtils;
import com.yd.saas.sa.stc.download.AdActionHandler;
import com.yd.saas.sa.stc.download.BidHelper;
import com.yd.saas.sa.stc.download.CountdownTimer;
import com.yd.saas.sa.stc.download.CreativeDownloader;
import com.yd.saas.sa.stc.download.EventTracker;
import com.yd.saas.sa.stc.download.ResourceFileCache;
import com.yd.saas.sa.stc.download.ResourceType;
import com.yd.saas.sa.stc.download.TimeCounter;
import com.yd.saas.sa.stc.gesture.ShakeListener;
import com.yd.saas.sa.stc.gesture.SlideTouchListener;
import com.yd.saas.sa.stc.notification.DownloadReceiver;
import com.yd.saas.sa.stc.notification.PackageInstallRegistrar;
import com.yd.saas.reward.callback.CloseClickListener;
import com.yd.saas.reward.callback.FeedbackClickListener;
import com.yd.saas.reward.callback.RedPacketRainListener;
import com.yd.saas.reward.callback.RewardClickListener;
import com.yd.saas.reward.callback.RewardCompleteListener;
import com.yd.saas.reward.callback.RewardExposureTimer;
import com.yd.saas.reward.callback.RewardSkipListener;
import com.yd.saas.reward.callback.IconDownloadCallback;
import com.yd.saas.reward.callback.TouchPointsReporter;
import com.yd.saas.reward.callback.VideoMuteClickListener;
import com.yd.saas.reward.callback.VideoProgressTracker;
import com.yd.saas.reward.callback.VideoTouchListener;

import java.io.File;

/**
 * 激励广告展示页
 */

public class RewardActivity extends Activity {
    /**
     * Zero value written into all four touch coordinates before a shake or rotate click, so those
     * clicks report no touch position.
     */
    public static final int defaultValue = 0;
    /**
     * Filled from the intent; when true, the red packet rain bitmap is read from the resource
     * cache during onCreate.
     */
    public boolean downloadRedPacketIcon = false;
    /**
     * Supplies interaction settings when the ad has no interaction block, and its charge type
     * picks the impression price in reportShow.
     */
    public ConfigBean.SlotConfigBean slotConfig;
    public BidBean bidBean;
    public long slotId;
    public long mediaId;
    /**
     * Used as the impression price only when the slot's charge type is non-zero and this is
     * non-empty; onDestroy resets it to an empty string.
     */
    public String chargePrice;
    public ConstraintLayout rootLayout;
    // 视频播放
    public StarsVideoView videoView;
    public StarsProgressButton progressButton; // 下载按钮进度条
    // 传感器
    public SensorManager sensorManager;
    public Sensor sensor;
    public ShakeListener shakeListener;

    public StarsRotateView rotateView; // 旋转view

    public StarsShakeView shakeView; // 摇摇view

    public StarsSlideView slideView; // 滑动view
    public BidBean.AdsBean.AdAppBean adAppBean; // 应用信息
    public StarsRedPacketRainView redPacketRainView; // 关闭模式的红包雨试图
    /**
     * Counts down the full ad duration, and its label reads skip or close depending on
     * hasCloseCountdown.
     */
    public StarsSkipView skipView; // 跳过试图和关闭试图
    /**
     * Shown only when hasCloseCountdown is true, where it counts down the anti-misclick period
     * with a reward prompt.
     */
    public StarsSkipView promptView; // 倒计时试图
    public String uuid;
    public View feedbackView;
    public View skipAreaView;

    /**
     * Set through setPromptDismissed; once true, pause and onResume leave promptView alone.
     */
    public boolean promptDismissed;
    /**
     * While true, pause and onResume skip every view and sensor step, but the exposure timer is
     * still paused and resumed.
     */
    public boolean viewsPaused;
    // 防误点
    public boolean hasCloseCountdown;
    /**
     * Set through setDownloadInstalled; while false, a result for request code 10001 is reported
     * as a failed install.
     */
    public boolean downloadInstalled;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout and view ids are looked up by resource name at runtime, so each name must exist
        // in the host's resources.
        setContentView(ResourcesUtils.getLayoutId(this, "saas_s_reward_video_layout"));
        int topId = ResourcesUtils.getViewId(this, "saas_s_reward_video_top");
        // 让内容布局延伸到状态栏区域
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        // The window draws under the status bar, so the top bar gets padding equal to the status
        // bar height to keep its controls visible.
        int statusBarHeight = DensityUtils.getStatusBarHeight(this);
        this.findViewById(topId).setPadding(0, statusBarHeight, 0, 0);
        Intent intent = getIntent();
        uuid = intent.getStringExtra("uuid");
        slotId = intent.getLongExtra("slotId", 0);
        mediaId = intent.getLongExtra("mediaId", 0);
        // A slot id of 0 means the launch extras are missing. The page then reports onVideoError
        // and closes before any view is set up.
        if (slotId != 0) {
            bidBean = intent.getParcelableExtra("adBean");
            slotConfig = intent.getParcelableExtra("configBean");
            dspType = intent.getStringExtra("dspType");
            videoType = intent.getIntExtra("videoType", 0);
            downloadRedPacketIcon = intent.getBooleanExtra("isDownloadRedPacketIcon", false);
        } else {
            sendCallback("onVideoError", null);
            finish();
            return;
        }
        // Without ads in the bid, the else branch at the end reports an error and finishes.
        if (AdUtils.hasAds(bidBean)) {
            if (AdUtils.hasAds(bidBean)) {
                if (AdUtils.hasAdApp(bidBean)) {
                    adAppBean = bidBean.getAds().get(0).getAdApp();
                }
                // The app icon is downloaded only when its bytes are not already cached.
                // IconDownloadCallback keeps a reference to this activity, and onDestroy drops
                // that reference.
                if (adAppBean != null && !TextUtils.isEmpty(adAppBean.getIconUrl())) {
                    // 首先尝试从缓存读取
                    byte[] imageData = ResourceFileCache.getInstance().readCachedBytes(adAppBean.getIconUrl(), ResourceType.ICON);
                    if (imageData != null) {
                        iconCached = true;
                    } else { // 缓存中没有时才下载
                        File file = ResourceFileCache.getInstance().getIconFile(adAppBean.getIconUrl());
                        iconCallback = new IconDownloadCallback(this);
                        CreativeDownloader.SingletonHolder.INSTANCE.downloadFile(adAppBean.getIconUrl(), file, iconCallback);
                    }
                }
            }
            try {
                // Registered locally here and unregistered in onDestroy; any exception later in
                // this block still leads to onDestroy through finish.
                downloadReceiver = new DownloadReceiver();
                IntentFilter filter = new IntentFilter("com.yd.saas.open.DOWNLOAD_ACTION");
                // 使用 LocalBroadcastManager 注册 Receiver
                LocalBroadcastManager.getInstance(this).registerReceiver(downloadReceiver, filter);
                int shakeConfig, rotationConfig, slideConfig;
                boolean muted;
                boolean fullScreenClick, redPacketRain;
                int closeCountdown;
                int countdown;
                // When the ad has an interaction block, every setting below comes from it. Sound
                // is on when isVideoSound is true, and red packet rain is only possible on this
                // path. Otherwise the slot config applies: a video sound of 0 means muted, and a
                // full screen click value of 1 enables it.
                if (AdUtils.hasInteraction(bidBean)) { // 交互样式
                    BidBean.AdsBean.InteractionBean interaction = bidBean.getAds().get(0).getInteraction();
                    shakeConfig = interaction.getShake();
                    rotationConfig = interaction.getRotate();
                    slideConfig = interaction.getSlide();
                    muted = !interaction.isVideoSound();
                    hasCloseCountdown = interaction.getCloseCountdown() != 0;
                    closeCountdown = interaction.getCloseCountdown();
                    fullScreenClick = interaction.isFullScreenClick();
                    redPacketRain = interaction.isRedPacketRain();
                    countdown = interaction.getCountdown();
                } else {
                    shakeConfig = slotConfig.getShakeSensitivity();
                    rotationConfig = slotConfig.getRotateSensitivity();
                    slideConfig = slotConfig.getMinSlideDistance();
                    muted = slotConfig.getVideoSound() == 0;
                    hasCloseCountdown = slotConfig.getCloseCountdown() != 0;
                    closeCountdown = slotConfig.getCloseCountdown();
                    fullScreenClick = slotConfig.getFullScreenClick() == 1;
                    redPacketRain = false;
                    countdown = slotConfig.getCountdown();
                }
                // The countdown is the shorter of video duration and configured countdown, with a
                // 15 second default. A 30 s video with countdown 0 gives 30, with countdown 10
                // gives 10, and no video with countdown 20 keeps 20.
                int videoCountdown = 0;
                if (AdUtils.hasVideo(bidBean)) {
                    videoCountdown = bidBean.getAds().get(0).getCreative().getAdm().getVideos().get(0).getDuration();
                }
                if (videoCountdown == 0 && countdown == 0) { // 视频时长和倒计时时长都没有则默认15秒
                    countdown = 15;
                } else if (videoCountdown != 0) {
                    if (countdown == 0) { // 无跳过时长，用视频时长
                        countdown = videoCountdown;
                    } else { // 两个都有取最小值
                        countdown = Math.min(videoCountdown, countdown);
                    }
                }
                // Example: a close countdown of 5 against a countdown of 15 keeps the prompt,
                // while 15 against 15 drops it.
                if (closeCountdown >= countdown) { // 不足防误点，则不展示防误点的倒计时
                    hasCloseCountdown = false;
                }
                // 整屏摇一摇 --》 区域摇 》翻转整屏》 翻转区域 》整屏滑动》整屏点击
                int remoteMode;
                // Shake wins over rotate, and rotate wins over slide. Shake gives mode 1 for full
                // screen click, 3 for region with rain and 2 for region only. Rotate gives 4, 6
                // and 5 in the same way, and slide always gives 7. With none of them, full screen
                // click gives 8, rain gives 9 and everything else gives 0 with the native action
                // bar.
                if (shakeConfig != 0) { // 后台摇一摇配置了
                    remoteMode = fullScreenClick ? 1 : (redPacketRain ? 3 : 2);
                } else if (rotationConfig != 0) { // 后台翻转配置了
                    remoteMode = fullScreenClick ? 4 : (redPacketRain ? 6 : 5);
                } else if (slideConfig != 0) { // 滑动配置了
                    remoteMode = 7;
                } else {
                    remoteMode = fullScreenClick ? 8 : (redPacketRain ? 9 : 0);
                }
                skipView = findViewById(ResourcesUtils.getViewId(this, "saas_s_reward_skip_view"));
                promptView = findViewById(ResourcesUtils.getViewId(this, "saas_s_reward_prompt_view"));
                feedbackView = findViewById(ResourcesUtils.getViewId(this, "saas_s_reward_btn_feedback"));
                // Skip and prompt views append this suffix after the remaining seconds.
                skipView.setAfterTimer("s");
                // The prompt runs its own closeCountdown with RewardSkipListener as its callback,
                // and the skip view is labelled as skip. Without an anti-misclick period the skip
                // view is labelled as close.
                if (hasCloseCountdown) {
                    skipView.setSkipText("跳过");
                    String prompt = "s后可领取奖励";
                    promptView.setAfterTimer(prompt);
                    promptView.skipTextView.setVisibility(View.GONE);
                    promptView.skipIconView.setVisibility(View.GONE);
                    promptView.setCallback(new RewardSkipListener(this));
                    promptView.setVisibility(View.VISIBLE);
                    promptView.setDownTime(closeCountdown);
                    promptView.startCountdown();
                } else {
                    skipView.setSkipText("关闭");
                }
                // The skip countdown is configured here but started only after the interaction
                // mode is set up.
                skipView.setCallback(new RewardCompleteListener(this, countdown));
                skipView.setDownTime(countdown);
                // The video view is made visible and bound only when the first video has a URL.
                // Otherwise videoView stays null, which later decides the background treatment and
                // the error check.
                if (AdUtils.hasVideo(bidBean)) {
                    BidBean.AdsBean.CreativeBean.AdmBean.VideoBean videoBean = bidBean.getAds().get(0).getCreative().getAdm().getVideos().get(0);
                    // 视频播放
                    if (!TextUtils.isEmpty(videoBean.getUrl())) {
                        videoView = findViewById(ResourcesUtils.getViewId(this, "saas_s_reward_video"));
                        videoView.setVisibility(View.VISIBLE);
                        videoView.setVideoSource(videoType, ResourceFileCache.getInstance().getVideoFile(videoBean.getUrl()), videoBean.getUrl());
                        videoView.setMuted(muted);
                        videoView.setMode(3);
                        // Mode 3 and the progress tracker are set before playback, which starts
                        // later through setAutoPlay.
                        videoView.setPlayerCallBack(new VideoProgressTracker(this));
                    }
                }
                // The background image is only read from the cache and never downloaded here. With
                // a video it is drawn blurred with radius 40 behind the player; for an image-only
                // ad it is shown as is.
                ImageView backgroundImageView = findViewById(ResourcesUtils.getViewId(this, "saas_s_reward_bg_iv"));
                String imgUrl = "";
                if (AdUtils.hasImages(bidBean)) {
                    imgUrl = bidBean.getAds().get(0).getCreative().getAdm().getImgs().get(0).getUrl();
                }
                byte[] imageData = ResourceFileCache.getInstance().readCachedBytes(imgUrl, ResourceType.IMAGE);
                if (imageData != null) {
                    BitmapDrawable drawable;
                    if (videoView == null) { // 纯图视频
                        Bitmap originalBitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
                        drawable = new BitmapDrawable(getResources(), originalBitmap);
                    } else {
                        Bitmap bitmap = AdUtils.blurBitmap(BitmapFactory.decodeByteArray(imageData, 0, imageData.length), 40, false);
                        drawable = new BitmapDrawable(getResources(), bitmap);
                    }
                    backgroundImageView.setImageDrawable(drawable); // 视频图片背景有模糊效果，纯图就正常展示
                } else if (videoView == null) {
                    StarsLog.w(slotId, "reward error,image and video is null");
                    sendCallback("onVideoError", null);
                    finish();
                    return;
                }
                // 开启和关闭声音按钮
                ImageView soundIv = findViewById(ResourcesUtils.getViewId(this, "saas_s_reward_sound"));
                soundIv.setVisibility(View.VISIBLE);
                soundIv.setSelected(!muted);
                // 点击切换声音
                soundIv.setOnClickListener(new VideoMuteClickListener(this, soundIv));
                // 初始化红包雨视图（关闭模式）
                redPacketRainView = findViewById(ResourcesUtils.getViewId(this, "saas_s_reward_video_red_pack_rain"));
                // The red packet icon is used only when both the intent flag is set and the
                // interaction block names an icon URL.
                if (downloadRedPacketIcon) {
                    String imgRedPacket = "";
                    if (AdUtils.hasInteraction(bidBean)) {
                        imgRedPacket = bidBean.getAds().get(0).getInteraction().getRedPacketRainIcon();
                    }
                    if (!TextUtils.isEmpty(imgRedPacket)) { // 不是素材不展示
                        byte[] redPacketImage = ResourceFileCache.getInstance().readCachedBytes(imgRedPacket, ResourceType.RED_PACKET);
                        Bitmap redPacketBitmap = BitmapFactory.decodeByteArray(redPacketImage, 0, redPacketImage.length);
                        redPacketRainView.setRedPacketBitmap(redPacketBitmap);
                    }
                }
                // The shared click targets are wired for every mode: red packet taps, feedback,
                // the close area and touch handling on the root layout.
                redPacketRainView.setOnRedPacketClickListener(new RedPacketRainListener(this));
                feedbackView.setOnClickListener(new FeedbackClickListener(this));
                skipAreaView = this.findViewById(ResourcesUtils.getViewId(this, "saas_s_skip_view_area"));
                skipAreaView.setOnClickListener(new CloseClickListener(this));
                rootLayout = findViewById(ResourcesUtils.getViewId(this, "saas_s_reward_video_root"));
                rootLayout.setOnTouchListener(new VideoTouchListener(this));
                // Each case inflates its own ViewStub, so only the views of the chosen mode exist.
                // Mode 9 has no case and relies on red packet rain alone.
                switch (remoteMode) {
                    case 0: {
                        ViewStub stub = findViewById(ResourcesUtils.getViewId(this, "saas_s_reward_actionbar_native_stub"));
                        stub.inflate();
                        LinearLayout allClickView = findViewById(ResourcesUtils.getViewId(this, "saas_s_splash_actionbar_native"));
                        allClickView.setOnTouchListener(new VideoTouchListener(this));
                        allClickView.setOnClickListener(new RewardClickListener(this));
                    }
                    break;
                    case 1: {
                        ViewStub stub = findViewById(ResourcesUtils.getViewId(this, "saas_s_shake_layout"));
                        stub.inflate();
                        // The third argument marks the trigger as shake, which reports click type
                        // 2; rotate modes pass false and report type 5.
                        registerShake(this, shakeConfig, true);
                        shakeView = findViewById(ResourcesUtils.getViewId(this, "saas_s_shake_view"));
                        shakeView.start();
                        rootLayout.setOnClickListener(new RewardClickListener(this));
                    }
                    break;
                    case 2:
                    case 3: {
                        ViewStub stub = findViewById(ResourcesUtils.getViewId(this, "saas_s_shake_region_layout"));
                        stub.inflate();
                        registerShake(this, shakeConfig, true);
                        shakeView = findViewById(ResourcesUtils.getViewId(this, "saas_s_shake_region_view"));
                        shakeView.start();
                        LinearLayout allClickView = findViewById(ResourcesUtils.getViewId(this, "saas_s_shake_region_native"));
                        allClickView.setOnTouchListener(new VideoTouchListener(this));
                        allClickView.setOnClickListener(new RewardClickListener(this));
                    }
                    break;
                    case 4: {
                        ViewStub stub = findViewById(ResourcesUtils.getViewId(this, "saas_s_rotate_layout"));
                        stub.inflate();
                        registerShake(this, rotationConfig, false);
                        rotateView = findViewById(ResourcesUtils.getViewId(this, "saas_s_rotate_view"));
                        rotateView.start();
                        rootLayout.setOnClickListener(new RewardClickListener(this));
                    }
                    break;
                    case 5:
                    case 6: {
                        ViewStub stub = findViewById(ResourcesUtils.getViewId(this, "saas_s_rotate_region_layout"));
                        stub.inflate();
                        registerShake(this, rotationConfig, false);
                        rotateView = findViewById(ResourcesUtils.getViewId(this, "saas_s_rotate_region_view"));
                        rotateView.start();
                        LinearLayout allClickView = findViewById(ResourcesUtils.getViewId(this, "saas_s_rotate_region_native"));
                        allClickView.setOnTouchListener(new VideoTouchListener(this));
                        allClickView.setOnClickListener(new RewardClickListener(this));
                    }
                    break;
                    case 7: {
                        ViewStub stub = findViewById(ResourcesUtils.getViewId(this, "saas_s_slide_layout"));
                        stub.inflate();
                        slideView = findViewById(ResourcesUtils.getViewId(this, "saas_s_slide_view"));
                        slideView.start();
                        // The slide mode replaces the root layout's touch listener, using
                        // slideConfig as the minimum slide distance.
                        rootLayout.setOnTouchListener(new SlideTouchListener(slideConfig, new TouchPointsReporter(this)));
                    }
                    break;
                    case 8: {
                        rootLayout.setOnClickListener(new RewardClickListener(this));
                    }
                    break;
                }
                // 红包雨最后处理
                if (remoteMode == 3 || remoteMode == 6 || remoteMode == 9) {
                    redPacketRainView.startRain(this, DensityUtils.getScreenWidth(), DensityUtils.getScreenHeight());
                    redPacketRainView.setVisibility(View.VISIBLE);
                }
                // The countdown and video start only after every view exists, so the timing and
                // playback begin together.
                skipView.startCountdown();
                if (videoView != null) {
                    videoView.setAutoPlay(true);
                }
                // The host hears onAdShow before the impression reporting in reportShow runs.
                sendCallback("onAdShow", null);
                // 统计
                reportShow();
            } catch (Exception e) {
                StarsLog.w(slotId, e);
                sendCallback("onVideoError", null);
                finish();
            }
        } else {
            sendCallback("onVideoError", null);
            finish();
        }
    }

    /**
     * Marks the impression, and onRewardClick ignores clicks until this has run. Impression URLs
     * get chargePrice for charged slots with a known price, and the ad's bid price otherwise. When
     * frequency control is enabled, a 3000 ms exposure timer is created once and reset and
     * restarted on later calls.
     */
    public final void reportShow() {
        StarsLog.i(slotId, "reward view click");
        hasImpression = true;
        // 报送 三方曝光监测链接
        if (AdUtils.hasEvents(bidBean)) {
            if (slotConfig != null && slotConfig.getChargeType() != 0 && !TextUtils.isEmpty(chargePrice)) {
                EventTracker.reportImpression(dspType, bidBean.getAds().get(0).getEvents().getImpUrls(), chargePrice);
            } else {
                EventTracker.reportImpression(dspType, bidBean.getAds().get(0).getEvents().getImpUrls(),
                        String.valueOf(bidBean.getAds().get(0).getBidPrice()));
            }
        }
        StatisticsImpl.getInstance().sendBuriedData("reward_video_do_show_action",
                new BuriedDataBuilder(mediaId, slotId, uuid));
        // 展示满 3 秒的计时
        if (BidHelper.isFcEnabled(bidBean)) {
            if (timer == null) {
                timer = new RewardExposureTimer(this, 3000L);
            } else {
                timer.reset();
            }
            timer.start();
        }
    }

    /**
     * Left empty so the back key cannot close the ad; only the skip and close controls end it.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onPause() {
        super.onPause();
        pause();
    }

    /**
     * 暂停
     */
    public final void pause() {
        if (!viewsPaused) {
            if (skipView != null) {
                skipView.pauseCountdown();
            }
            if (promptView != null && !promptDismissed && hasCloseCountdown) {
                promptView.pauseCountdown();
            }
            if (videoView != null) { // 暂停计时并暂停播放
                videoView.pause(false);
            }
            if (redPacketRainView != null && redPacketRainView.rainAnimator != null && redPacketRainView.rainAnimator.isRunning()) { // 红包雨
                redPacketRainView.rainAnimator.pause();
            }
            if (rotateView != null) {
                rotateView.pause();
            }
            if (shakeView != null) {
                shakeView.pause();
            }
            if (slideView != null) {
                slideView.pause();
            }
            if (sensorManager != null && shakeListener != null) {
                sensorManager.unregisterListener(shakeListener);
                shakeListener.enabled = false;
            }
        }
        if (timer != null) {
            timer.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Mirrors pause step by step; the sensor is registered again only when registerShake found
        // an accelerometer.
        if (!viewsPaused) {
            if (skipView != null) {
                skipView.startCountdown();
            }
            if (promptView != null && !promptDismissed && hasCloseCountdown) {
                promptView.startCountdown();
            }
            if (videoView != null) { // 重启播放器
                videoView.resume();
            }
            if (redPacketRainView != null && redPacketRainView.rainAnimator != null && redPacketRainView.rainAnimator.isPaused()) { // 红包雨
                redPacketRainView.rainAnimator.resume();
            }
            if (rotateView != null) {
                rotateView.start();
            }
            if (shakeView != null) {
                shakeView.start();
            }
            if (slideView != null) {
                slideView.start();
            }
            if (sensorManager != null && shakeListener != null && sensor != null) {
                sensorManager.registerListener(shakeListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        }
        if (timer != null) {
            timer.resume();
        }
        // 拦截回跳的dp状态发送给服务器
        if (AdActionHandler.getInstance().deeplinkPending) { // 等在回跳状态
            AdActionHandler.getInstance().onDeeplinkResult("DEEPLINK_FAIL", bidBean, mediaId, slotId, uuid);
            AdActionHandler.getInstance().openLandingPage(this, bidBean); // 发送失败通知并且开启落地页
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // A stop result of -1 means onStop did not start timing a deeplink. Any other value is
        // logged as the background duration, and DEEPLINK_END URLs are reported.
        long deepTime = TimeCounter.getInstance().stop();
        if (deepTime != -1L) {
            StarsLog.hiddenInPrint().d("dp background duration:" + deepTime);
            if (AdUtils.hasEvents(bidBean) && AdUtils.isNotEmpty(bidBean.getAds().get(0).getEvents().getDpEndUrls())) {
                EventTracker.reportEventsWithTimestamp(dspType, "DEEPLINK_END", bidBean.getAds().get(0).getEvents().getDpEndUrls());
            }
        } else {
            StarsLog.hiddenInPrint().d("no dp start");
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the foreground while a deeplink is pending counts as a successful jump.
        // DEEPLINK_START URLs are reported, and the start time set here is what the stop call in
        // onStart reads.
        if (AdActionHandler.getInstance().deeplinkPending) { // 回跳状态
            StarsLog.d(slotId, "deeplink success");
            AdActionHandler.getInstance().onDeeplinkResult("DEEPLINK_SUCCESS", bidBean, mediaId, slotId, uuid);
            StarsLog.hiddenInPrint().d("deeplink background start");
            //这个状态下开启统计背景时长
            if (AdUtils.hasEvents(bidBean) && AdUtils.isNotEmpty(bidBean.getAds().get(0).getEvents().getDpStartUrls())) {
                EventTracker.reportEventsWithTimestamp(dspType, "DEEPLINK_START", bidBean.getAds().get(0).getEvents().getDpStartUrls());
            }
            TimeCounter.getInstance().startTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 10001 coming back before the install flag is set is reported as a failed
        // install, with an empty URL when there is no download model.
        if (10001 == requestCode && !downloadInstalled) {
            StatisticsImpl.getInstance().sendBuriedData("download_install_failed",
                    new BuriedDataBuilder(mediaId, slotId, uuid).
                            setDownloadUrl(downModel != null ? downModel.getUrl() : ""));
        }
        if (1112 == requestCode) {
            // Only a confirmed result closes the page, as skip followed by close.
            if (resultCode == RESULT_OK) {
                sendCallback("onAdSkip", null);
                sendCallback("onAdClose", null);
                finish();
            }
        }
    }

    /**
     * Sends the event to the host as a local broadcast on the callback_action action. Every call
     * in this class passes null for valid.
     */
    public final void sendCallback(String event, String valid) {
        Intent intent = new Intent("callback_action");
        intent.putExtra("event", event);
        intent.putExtra("valid", valid);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * This and the next two static setters write a flag on the given activity and return the same
     * value.
     */
    public static boolean setPromptDismissed(RewardActivity activity, boolean dismissed) {
        activity.promptDismissed = dismissed;
        return dismissed;
    }

    public static boolean setIconCached(RewardActivity activity, boolean cached) {
        activity.iconCached = cached;
        return cached;
    }

    public static boolean setDownloadInstalled(RewardActivity activity, boolean installed) {
        activity.downloadInstalled = installed;
        return installed;
    }

    @Override
    public void onDestroy() {
        // The download is cancelled and the receiver unregistered before the other fields are
        // released.
        AdActionHandler.getInstance().cancelDownload(this);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadReceiver);
        AdActionHandler.getInstance().downloadModel = null;
        if (iconCallback != null) {
            iconCallback = null;
        }
        if (skipView != null) {
            skipView.release();
            skipView = null;
        }
        // The prompt was only started when hasCloseCountdown was true, so it is released only in
        // that case.
        if (promptView != null && hasCloseCountdown) {
            promptView.release();
            promptView = null;
        }
        if (videoView != null) {
            // VIDEO_CLOSE is reported only for ads that actually showed a video, before the player
            // is released.
            if (AdUtils.hasEvents(bidBean) && AdUtils.isNotEmpty(bidBean.getAds().get(0).getEvents().getVideoCloseUrls())) {
                EventTracker.reportEvents(dspType, "VIDEO_CLOSE", bidBean.getAds().get(0).getEvents().getVideoCloseUrls());
            }
            videoView.release();
            videoView = null;
        }
        // 释放传感器等内存
        if (rotateView != null) {
            rotateView.release();
            rotateView = null;
        }
        if (shakeView != null) {
            shakeView.release();
            shakeView = null;
        }
        if (slideView != null) {
            slideView.release();
            slideView = null;
        }
        if (redPacketRainView != null) {
            if (redPacketRainView.rainAnimator != null) {
                redPacketRainView.rainAnimator.cancel();
                redPacketRainView.rainAnimator = null;
            }
            redPacketRainView = null;
        }
        // The sensor listener is unregistered before its references are cleared, so the sensor
        // service drops it.
        if (sensorManager != null && shakeListener != null) {
            sensorManager.unregisterListener(shakeListener);
            shakeListener = null;
            sensorManager = null;
        }
        if (sensor != null) {
            sensor = null;
        }
        if (bidBean != null) {
            bidBean = null;
        }
        if (slotConfig != null) {
            slotConfig = null;
        }
        if (adAppBean != null) {
            adAppBean = null;
        }
        if (downModel != null) {
            downModel = null;
        }
        if (downloadReceiver != null) {
            downloadReceiver.cancelNotification();
            downloadReceiver = null;
        }
        if (installRegistrar != null) {
            installRegistrar.unregister();
            installRegistrar = null;
        }
        if (timer != null) {
            timer.reset();
            timer = null;
        }
        // All flags and strings go back to their defaults so that no state from this ad remains on
        // the instance.
        promptDismissed = false;
        viewsPaused = false;
        iconCached = false;
        hasCloseCountdown = false;
        downloadInstalled = false;
        hasClick = false;
        hasImpression = false;
        chargePrice = "";
        dspType = "";
        super.onDestroy();
    }

    /**
     * The exposure timer from reportShow. It is paused and resumed with the lifecycle, and it is
     * reset and dropped on the first reported click so it cannot run after that click.
     */
    public CountdownTimer timer;

    /**
     * Listens to the accelerometer at normal delay, and the fields it sets are reused by pause,
     * onResume and onDestroy. Sensitivity is scaled by 0.1, so a config value of 15 becomes 1.5f.
     */
    public final void registerShake(Activity context, int sensitivity, boolean shake) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        shakeListener = new ShakeListener(new ShakeListener.ShakeCallback() {
            @Override
            public void onShake() {
                // Shake clicks have no touch point, so the coordinates are zeroed before the click
                // is reported.
                downX = downY = upX = upY = defaultValue;
                performClick(RewardActivity.this, shake ? 2 : 5);
            }
        });
        shakeListener.sensitivity = 0.1f * sensitivity;
        sensorManager.registerListener(shakeListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * The string returned by the click handler is passed on as the click source for the statistics
     * event.
     */
    public static void performClick(RewardActivity activity, int clickType) {
        activity.onRewardClick(AdActionHandler.getInstance().handleClick(activity, activity.bidBean, activity.mediaId, activity.slotId, activity.uuid), clickType);
    }

    /**
     * Does nothing until reportShow has marked the impression.
     */
    public final void onRewardClick(String downSource, int clickType) {
        StarsLog.i(slotId, "reward view click");
        if (hasImpression) {
            // onAdClick is broadcast only for RTA ads: on every click when the slot is limited,
            // otherwise only on the first click, before hasClick is set.
            if (BidHelper.isRta(bidBean) && (BidHelper.isLimit(slotConfig) || (!BidHelper.isLimit(slotConfig) && !hasClick))) {
                sendCallback("onAdClick", null);
            }
            hasClick = true;
            if (timer != null) {
                timer.reset();
                timer = null;
            }
            if (AdUtils.hasEvents(bidBean)) {
                // Click URLs receive the last recorded touch coordinates and the click type, such
                // as 2 for shake and 5 for rotate.
                EventTracker.reportClick(dspType, bidBean.getAds().get(0).getEvents().getClickUrls(), downX, downY, upX, upY, clickType);
            }
            StatisticsImpl.getInstance().sendBuriedData("reward_video_do_click_action",
                    new BuriedDataBuilder(mediaId, slotId, uuid).setClickPosition(downX, downY, downSource));
        }
    }

    /**
     * Passed to the video view together with the cached file and the URL.
     */
    public int videoType;
    /**
     * Passed to every event report to pick the reporting format.
     */
    public String dspType;
    public DownloadReceiver downloadReceiver;
    public CreativeDownloader.FileDownloadCallback iconCallback;
    /**
     * Only its URL is read, for the failed-install event in onActivityResult.
     */
    public DownModel downModel;
    public PackageInstallRegistrar installRegistrar;

    /**
     * Set when the icon bytes are already cached in onCreate, or later through setIconCached.
     */
    public boolean iconCached;

    public boolean hasImpression;
    public boolean hasClick;
    /**
     * Touch coordinates sent with click reports; shake and rotate clicks set all four to
     * defaultValue.
     */
    public float downX, downY, upX, upY;
}
