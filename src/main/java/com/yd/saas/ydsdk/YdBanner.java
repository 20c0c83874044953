/*
 * Wraps an SA banner behind a builder. build sizes a new FrameLayout container from the width and
 * height. requestBanner creates the SA banner in that container, maps its callbacks onto the
 * listener and starts the load, and destroy releases it. A loaded banner is shown at once, and its
 * container is handed to the listener.
 */
package com.yd.saas.ydsdk;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.yd.saas.base.interfaces.AdViewBannerListener;
import com.yd.saas.config.exception.YdError;
import com.yd.saas.core.bean.StarsAdError;
import com.yd.saas.sa.api.SAAdBanner;
import com.yd.saas.sa.api.SAAdManager;

/** A banner through the SA layer: loaded into its own container, which the listener receives once shown. */
public class YdBanner {
    private final Activity activity;
    private final String key;
    private final AdViewBannerListener listener;
    private final FrameLayout container;
    private SAAdBanner banner;

    private YdBanner(Builder builder) {
        activity = builder.activity;
        key = builder.key;
        listener = builder.listener;
        container = new FrameLayout(activity);
        // A width or height of zero or below, which is the builder default, falls back to
        // MATCH_PARENT width and WRAP_CONTENT height. For example, width 640 and height 0 give 640
        // by WRAP_CONTENT.
        container.setLayoutParams(new ViewGroup.LayoutParams(builder.width > 0 ? builder.width : ViewGroup.LayoutParams.MATCH_PARENT,
                builder.height > 0 ? builder.height : ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void requestBanner() {
        // Each call creates a new banner and replaces the field, so destroy reaches only the
        // latest one.
        banner = SAAdManager.createBannerAd(activity, container, key);
        banner.setADListener(new SAAdBanner.SABannerListener() {
            @Override
            public void onAdLoaded() {
                // show runs before the listener receives the container.
                banner.show();
                listener.onReceived(container);
            }

            @Override
            public void onAdFailed(StarsAdError error) {
                // The SA error is wrapped in YdError for the listener.
                listener.onAdFailed(new YdError(error));
            }

            @Override
            public void onAdClick() {
                // A click reports the key the builder was given.
                listener.onAdClick(key);
            }

            @Override
            public void onAdExposure() {
                listener.onAdExposure();
            }

            @Override
            public void onAdClose() {
                listener.onClosed();
            }
        });
        banner.load();
    }

    public void destroy() {
        // The banner is null until requestBanner has run, so a destroy before that does nothing.
        if (banner != null) {
            banner.destroy();
        }
    }

    public static class Builder {
        private final Activity activity;
        private String key;
        private AdViewBannerListener listener;
        private int width;
        private int height;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setKey(String key) {
            this.key = key;
            return this;
        }

        public Builder setBannerListener(AdViewBannerListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setExpressWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setExpressHeight(int height) {
            this.height = height;
            return this;
        }

        public YdBanner build() {
            return new YdBanner(this);
        }
    }
}
