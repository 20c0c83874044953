/*
 * Records whether the red-packet icon download succeeded on the ad's redPacketDownloaded flag,
 * which showAd passes on to the reward activity.
 */
package com.yd.saas.sa.stc.banner;

import com.yd.saas.sa.stc.download.CreativeDownloader;

public class RedPacketIconCallback implements CreativeDownloader.FileDownloadCallback{
    public final RewardVideoAdImpl ad;
    public RedPacketIconCallback(RewardVideoAdImpl ad) {
        this.ad = ad;
    }
    @Override
    public void onComplete(boolean success) {
        ad.redPacketDownloaded = success;
    }
}
