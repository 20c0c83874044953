/*
 * Handles taps on the app card's button: every tap records an ad click of type 0. When the page's
 * download model is in state 2, a package-install callback is registered first. That callback
 * marks the download installed, sends a download_install_success statistic with the download URL,
 * and reports the first ad's INSTALLED tracking URLs through EventTracker.
 */
package com.yd.saas.reward.callback;

import android.view.View;

import com.yd.saas.core.bean.BuriedDataBuilder;
import com.yd.saas.core.statistics.StatisticsImpl;
import com.yd.saas.open.widget.ad.reward.RewardActivity;
import com.yd.saas.sa.stc.banner.AdUtils;
import com.yd.saas.sa.stc.download.EventTracker;
import com.yd.saas.sa.stc.notification.PackageInstallRegistrar;

import java.util.List;

/**
 * The app card's button. It acts as an ad click; once the app file is downloaded (state 2) it also
 * watches for the install, which marks the download installed and reports it.
 */
public class RewardInstallClickListener implements View.OnClickListener {
    private final RewardActivity activity;

    public RewardInstallClickListener(RewardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (activity.downModel != null && activity.downModel.getState() == 2) {
            // The registrar is created once per page and kept on the activity, so later taps reuse
            // it; each tap in state 2 registers another callback on it.
            if (activity.installRegistrar == null) {
                activity.installRegistrar = new PackageInstallRegistrar(activity);
            }
            activity.installRegistrar.register(new PackageInstallRegistrar.PackageAddedCallback() {
                @Override
                public void onPackageAdded() {
                    RewardActivity.setDownloadInstalled(activity, true);
                    StatisticsImpl.getInstance().sendBuriedData("download_install_success",
                            new BuriedDataBuilder(activity.mediaId, activity.slotId, activity.uuid)
                                    .setDownloadUrl(activity.downModel != null ? activity.downModel.getUrl() : ""));
                    if (AdUtils.hasAds(activity.bidBean)) {
                        // Only the first ad of the bid response is read, and only after hasAds has
                        // been checked.
                        List<String> installedUrls = activity.bidBean.getAds().get(0).getEvents().getInstalledUrls();
                        if (AdUtils.isNotEmpty(installedUrls)) {
                            EventTracker.reportEvents(activity.dspType, "INSTALLED", installedUrls);
                        }
                    }
                }
            });
        }
        RewardActivity.performClick(activity, 0);
    }
}
