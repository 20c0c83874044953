package com.yd.saas.sa.base;

/**
 * Video playback callbacks of a render (self-rendered) ad.
 */
public interface SAVideoListener {
    void onVideoStart();

    void onVideoPause();

    void onVideoComplete();

    void onVideoError(int code, String msg);

    void onVideoProgressUpdate(long current, long duration);
}
