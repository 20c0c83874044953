package com.yd.saas.sa.stc.player;

/**
 * Playback events of StarsVideoView. Every method does nothing, so a caller overrides only the
 * events it needs. Quartiles fire once per playback, progress about every 200 ms while playing.
 */
public abstract class VideoPlayerCallback {
    public void onVideoStart() {
    }

    public void onVideoFirstQuartile() {
    }

    public void onVideoMidPoint() {
    }

    public void onVideoThirdQuartile() {
    }

    public void onVideoComplete() {
    }

    public void onVideoPause() {
    }

    public void onVideoProgressUpdate(long current, long duration) {
    }
}
