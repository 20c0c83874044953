/*
 * Forwards a native ad's video start, pause, progress, completion and error events to the video
 * listener held by the manager's RenderEvent. The listener is fetched again on each event, so one
 * set after load still gets later events. A null RenderEvent or listener drops the event.
 */
package com.yd.saas.sa.ad;

import com.yd.saas.open.api.StartsVideoListener;

public class VideoEventListener implements StartsVideoListener {

    public final NativeAdManager owner;

    public VideoEventListener(NativeAdManager nativeAdManager) {
        owner = nativeAdManager;
    }

    @Override
    public void onVideoComplete() {
        if (owner.callback != null && owner.callback.getVideoListener() != null) {
            owner.callback.getVideoListener().onVideoComplete();
        }
    }

    @Override
    public void onVideoError(int code, String msg) {
        if (owner.callback != null && owner.callback.getVideoListener() != null) {
            owner.callback.getVideoListener().onVideoError(code, msg);
        }
    }

    @Override
    public void onVideoPause() {
        if (owner.callback != null && owner.callback.getVideoListener() != null) {
            owner.callback.getVideoListener().onVideoPause();
        }
    }

    @Override
    public void onVideoProgressUpdate(long current, long duration) {
        if (owner.callback != null && owner.callback.getVideoListener() != null) {
            // Progress values pass through unchanged; for example, current 5000 with duration
            // 15000 reaches the host as those same numbers.
            owner.callback.getVideoListener().onVideoProgressUpdate(current, duration);
        }
    }

    @Override
    public void onVideoStart() {
        if (owner.callback != null && owner.callback.getVideoListener() != null) {
            owner.callback.getVideoListener().onVideoStart();
        }
    }
}
