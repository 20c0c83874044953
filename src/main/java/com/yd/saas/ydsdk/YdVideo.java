/*
 * Wraps an SA reward video behind a builder, with a ready flag that is true after load and false
 * after failure, close, show or destroy. requestRewardVideo creates the ad, maps its callbacks
 * onto the video listener, including skip, completion and reward, and then loads it. On reward,
 * the listener gets an amount of 1. When a check listener was set, it also receives the custom
 * data from the builder.
 */
package com.yd.saas.ydsdk;

import android.app.Activity;

import com.yd.saas.base.interfaces.AdViewVideoCheckListener;
import com.yd.saas.base.interfaces.AdViewVideoListener;
import com.yd.saas.config.exception.YdError;
import com.yd.saas.core.bean.StarsAdError;
import com.yd.saas.sa.api.SAAdManager;
import com.yd.saas.sa.api.SAAdRewardVideo;

/**
 * A reward video through the SA layer; ready from its load until it is shown, fails or closes. The
 * reward also goes to the check listener, with the custom data of the request.
 */
public class YdVideo {
    private final Activity activity;
    private final String key;
    private final AdViewVideoListener listener;
    private final String customData;
    private final AdViewVideoCheckListener checkListener;
    private SAAdRewardVideo video;
    /**
     * Read by isReady; true only between onAdLoaded and the next failure, close, show or destroy.
     */
    private boolean ready;

    private YdVideo(Builder builder) {
        activity = builder.activity;
        key = builder.key;
        listener = builder.listener;
        customData = builder.customData;
        checkListener = builder.checkListener;
    }

    public void requestRewardVideo() {
        video = SAAdManager.createRewardVideoAd(activity, key);
        video.setADListener(new SAAdRewardVideo.SARewardVideoListener() {
            @Override
            public void onAdLoaded() {
                ready = true;
                // The SA load event is reported as onVideoPrepared.
                listener.onVideoPrepared();
            }

            @Override
            public void onAdFailed(StarsAdError error) {
                ready = false;
                listener.onAdFailed(new YdError(error));
            }

            @Override
            public void onAdClick() {
                listener.onAdClick(key);
            }

            @Override
            public void onAdExposure() {
                // The SA exposure event is reported as onAdShow.
                listener.onAdShow();
            }

            @Override
            public void onAdClose() {
                ready = false;
                listener.onAdClose();
            }

            @Override
            public void onVideoSkip() {
                listener.onSkipVideo();
            }

            @Override
            public void onVideoComplete() {
                listener.onVideoCompleted();
            }

            @Override
            public void onAdReward() {
                // The amount is fixed at 1, because the SA reward callback carries none.
                listener.onVideoReward(1);
                // The check listener is optional. customData is null when setCustomData was never
                // called.
                if (checkListener != null) {
                    checkListener.onVideoCheckReward(customData);
                }
            }
        });
        video.load();
    }

    public boolean isReady() {
        return ready;
    }

    public void show() {
        // Cleared before playback, so isReady gives false while the video runs. The video field is
        // null if requestRewardVideo has not run.
        ready = false;
        video.show(activity);
    }

    public void destroy() {
        ready = false;
        // The video is null before any request, so destroy then only clears the flag.
        if (video != null) {
            video.destroy();
        }
    }

    public static class Builder {
        private final Activity activity;
        private String key;
        private AdViewVideoListener listener;
        private String customData;
        private AdViewVideoCheckListener checkListener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setKey(String key) {
            this.key = key;
            return this;
        }

        public Builder setVideoListener(AdViewVideoListener listener) {
            this.listener = listener;
            return this;
        }

        /** The SA layer has no user id: the request carries none. */
        public Builder setUserId(String userId) {
            return this;
        }

        public Builder setCustomData(String customData) {
            this.customData = customData;
            return this;
        }

        public Builder setAdViewVideoCheckListener(AdViewVideoCheckListener checkListener) {
            this.checkListener = checkListener;
            return this;
        }

        public YdVideo build() {
            return new YdVideo(this);
        }
    }
}
