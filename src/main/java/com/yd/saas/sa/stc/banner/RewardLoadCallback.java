/*
 * Finishes a reward video load once the ad's creative images have downloaded, or reports failure
 * if they did not. On success it chooses the videoType that showAd later hands to the reward
 * activity: 1 when the first video file is already in the file cache, 2 while that file is still
 * being fetched in the background, and 0 when the bid carries no video. It then marks the ad valid
 * and reports load success. The cached event follows either at once or later, when the background
 * download succeeds.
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

public class RewardLoadCallback implements CreativeDownloader.SimpleCallback {
    public final RewardVideoAdImpl ad;
    public final StarsAdManage.StarsRewardVideoListener listener;

    public RewardLoadCallback(RewardVideoAdImpl ad, StarsAdManage.StarsRewardVideoListener listener) {
        this.ad = ad;
        this.listener = listener;
    }

    @Override
    public void onDownloadSuccess() {
        try {
            StarsLog.i(ad.slotId, "reward video ad load success");
            String url = "";
            if (AdUtils.hasVideo(ad.bidBean)) {
                url = ad.bidBean.getAds().get(0).getCreative().getAdm().getVideos().get(0).getUrl();
            }
            if (!TextUtils.isEmpty(url)) {
                File file = ResourceFileCache.getInstance().getVideoFile(url);
                // A missing or zero-length file counts as not cached, so the video is fetched in
                // the background and loading is reported without waiting for it.
                if (!file.exists() || file.length() <= 0) {
                    ad.videoType = 2;
                    // Kept on the ad as well as given to the downloader, so destroy() can drop it.
                    // A success moves videoType to 1 and fires the cached event late; a failure
                    // leaves it at 2.
                    ad.cacheCallback = new CreativeDownloader.FileDownloadCallback() {
                        @Override
                        public void onComplete(boolean success) {
                            if (success) {
                                ad.videoType = 1;
                                listener.onRewardVideoCached(ad);
                            } else {
                                ad.videoType = 2;
                            }
                        }
                    };
                    CreativeDownloader.SingletonHolder.INSTANCE.downloadFile(url, file, ad.cacheCallback);
                } else {
                    ad.videoCached = true;
                    ad.videoType = 1;
                }
            } else {
                StarsLog.hiddenInPrint().w("激励视频广告无视频资源,用图片渲染");
                ad.videoType = 0;
            }
            ad.valid = true;
            EventTracker.randomizeVersionIndex();
            listener.onRewardVideoLoadSuccess(ad);
            // Only the already-cached path fires the cached event here; the background path fires
            // it from cacheCallback instead.
            if (ad.videoCached) {
                listener.onRewardVideoCached(ad);
            }
        } catch (Throwable e) {
            StarsLog.w(ad.slotId, e, "reward video ad download image fail");
            // A throw from the listener's own success or cached callback comes after the load was
            // reported, so the ad stays and no failure follows.
            if (ad.valid) {
                return;
            }
            DataHelperFactory.getInstance().deleteAdById(ad.adId);
            listener.onRewardVideoLoadFail(new StarsAdError("22005", ad.activity.getString(ResourcesUtils.getStringId(ad.activity, "saas_s_download_error"))));
        }
    }

    @Override
    public void onDownloadFailure() {
        StarsLog.w(ad.slotId, "reward video ad download image fail");
        // Unlike a throw in onDownloadSuccess, which deletes the stored ad, an image download
        // failure only raises the stored ad's error count.
        DataHelperFactory.getInstance().updateAdErrorCountById(ad.adId);
        listener.onRewardVideoLoadFail(new StarsAdError("22005", ad.activity.getString(ResourcesUtils.getStringId(ad.activity, "saas_s_download_error"))));
    }
}
