/*
 * Passes the red packet icon download result to SplashAdImpl.setRedPacketCached, which stores it
 * in the ad's redPacketCached flag.
 */
package com.yd.saas.sa.stc.banner;

import com.yd.saas.sa.stc.download.CreativeDownloader;

public class RedPacketCallbackImpl implements
        CreativeDownloader.FileDownloadCallback {
    public final SplashAdImpl splashAd;

    public RedPacketCallbackImpl(SplashAdImpl splashAd) {
        this.splashAd = splashAd;
    }

    @Override
    public void onComplete(boolean result) {
        SplashAdImpl.setRedPacketCached(splashAd, result);
    }
}
