package com.yd.saas.sa.stc.banner;

import com.yd.saas.sa.stc.download.CreativeDownloader;

/**
 * Video pre-fetch result of a native ad: 1 plays the cached file, 2 streams the url.
 */
public class VideoPrefetchCallback implements CreativeDownloader.FileDownloadCallback {
    public final NativeAdImpl nativeAd;

    public VideoPrefetchCallback(NativeAdImpl nativeAd) {
        this.nativeAd = nativeAd;
    }

    @Override
    public void onComplete(boolean success) {
        nativeAd.videoState = success ? 1 : 2;
    }
}
