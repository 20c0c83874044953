/*
 * Video playback callbacks: start, pause, completion, progress as current time against duration,
 * and errors given by code and message.
 */
package com.yd.saas.open.api;

public interface StartsVideoListener {

    void onVideoStart();

    void onVideoPause();

    void onVideoComplete();

    void onVideoProgressUpdate(long current, long duration);

    void onVideoError(int code, String msg);
}
