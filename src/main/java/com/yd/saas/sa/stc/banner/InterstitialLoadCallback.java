/*
 * Runs when the image creatives for an interstitial finish downloading. On success it checks the
 * first ad's video against the file cache and starts a download when the video is not cached, then
 * marks the ad ready and reports the load. On failure it records an error count for the ad and
 * reports the load failure.
 */
package com.yd.saas.sa.stc.banner;

import android.text.TextUtils;

import com.yd.saas.core.bean.StarsAdError;
import com.yd.saas.core.db.impl.DataHelperFactory;
import com.yd.saas.core.util.ResourcesUtils;
import com.yd.saas.open.api.StarsAdManage;
import com.yd.saas.open.logging.StarsLog;
import com.yd.saas.sa.stc.download.EventTracker;
import com.yd.saas.sa.stc.download.CreativeDownloader;
import com.yd.saas.sa.stc.download.ResourceFileCache;

import java.io.File;

public class InterstitialLoadCallback implements CreativeDownloader.SimpleCallback {
    public final InterstitialAdImpl ad;
    public final StarsAdManage.StarsInterstitialListener listener;

    public InterstitialLoadCallback(InterstitialAdImpl ad, StarsAdManage.StarsInterstitialListener listener) {
        this.ad = ad;
        this.listener = listener;
    }

    @Override
    public void onDownloadSuccess() {
        try {
            StarsLog.i(ad.slotId, "interstitial ad load success");
            String videoUrl = "";
            // Only the first video of the first ad is considered; with no video the URL stays
            // empty and videoState becomes 0.
            if (BidUtils.hasVideo(ad.bidBean)) {
                videoUrl = ad.bidBean.getAds().get(0).getCreative().getAdm().getVideos().get(0).getUrl();
            }
            if (!TextUtils.isEmpty(videoUrl)) {
                File file = ResourceFileCache.getInstance().getVideoFile(videoUrl);
                // A file that exists but is empty counts as not cached and is downloaded again.
                if (file.exists() && file.length() > 0) {
                    ad.videoState = 1;
                    ad.videoCached = true;
                } else {
                    ad.videoState = 2;
                    ad.videoCallback = new CreativeDownloader.FileDownloadCallback() {
                        @Override
                        public void onComplete(boolean isSuccess) {
                            if (isSuccess) {
                                ad.videoState = 1;
                                // Video cached is reported here, after load success has already
                                // been sent, and it uses the listener captured at load time.
                                listener.onInterstitialVideoCached(ad);
                            } else {
                                ad.videoState = 2;
                            }
                        }
                    };
                    CreativeDownloader.SingletonHolder.INSTANCE.downloadFile(videoUrl, file, ad.videoCallback);
                }
            } else {
                ad.videoState = 0;
            }
            // Ready is set and success reported without waiting for the video, so a show can start
            // while videoState is still 2.
            ad.ready = true;
            EventTracker.randomizeVersionIndex();
            listener.onInterstitialLoadSuccess(ad);
            // Only a video already cached on disk is reported here; a downloaded video is reported
            // from the download callback.
            if (ad.videoCached) {
                listener.onInterstitialVideoCached(ad);
            }
        } catch (Throwable t) {
            StarsLog.w(ad.slotId, "interstitial ad download fail");
            // Any exception during this handling turns the load into a failure with the download
            // error.
            listener.onInterstitialLoadFail(new StarsAdError("21005", ad.activity.getString(ResourcesUtils.getStringId(ad.activity, "saas_s_download_error"))));
        }
    }

    @Override
    public void onDownloadFailure() {
        StarsLog.w(ad.slotId, "interstitial ad download fail");
        // Records a download error against the ad's cached record before the failure is reported.
        DataHelperFactory.getInstance().updateAdErrorCountById(ad.adId);
        listener.onInterstitialLoadFail(new StarsAdError("21005", ad.activity.getString(ResourcesUtils.getStringId(ad.activity, "saas_s_download_error"))));
    }
}
