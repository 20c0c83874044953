package com.yd.saas.reward.callback;

import com.yd.saas.open.widget.ad.reward.RewardActivity;
import com.yd.saas.sa.stc.download.CreativeDownloader;

/**
 * Download callback of the app icon. A finished download marks the icon as cached, so the app card
 * shows it.
 */
public class IconDownloadCallback implements CreativeDownloader.FileDownloadCallback {
    private final RewardActivity activity;

    public IconDownloadCallback(RewardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(boolean success) {
        RewardActivity.setIconCached(activity, success);
    }
}
