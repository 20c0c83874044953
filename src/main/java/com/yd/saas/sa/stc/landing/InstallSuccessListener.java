/*
 * Reacts to the advertised app being installed. It marks the landing activity installed, sends a
 * download_install_success statistic and reports the first ad's installed tracking urls when there
 * are any.
 */
package com.yd.saas.sa.stc.landing;

import com.yd.saas.core.bean.BuriedDataBuilder;
import com.yd.saas.core.statistics.StatisticsImpl;
import com.yd.saas.open.activity.LandingDownLoadActivity;
import com.yd.saas.sa.stc.banner.AdUtils;
import com.yd.saas.sa.stc.download.EventTracker;
import com.yd.saas.sa.stc.notification.PackageInstallRegistrar;

import java.util.List;

public class InstallSuccessListener implements PackageInstallRegistrar.PackageAddedCallback {

    public final LandingDownLoadActivity activity;

    public InstallSuccessListener(LandingDownLoadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPackageAdded() {
        LandingDownLoadActivity.updateInstallState(activity, true);

        // A missing downModel sends an empty download url instead of failing.
        StatisticsImpl.getInstance().sendBuriedData("download_install_success",
                new BuriedDataBuilder(activity.mediaId, activity.slotId, activity.uuid)
                        .setDownloadUrl(activity.downModel != null ? activity.downModel.getUrl() : ""));

        // Only the first ad in the bid is used. Tracking is skipped when the bid has no ads or the
        // url list is empty.
        if (AdUtils.hasAds(activity.bidBean)) {
            List<String> installedUrls = activity.bidBean.getAds().get(0).getEvents().getInstalledUrls();
            if (AdUtils.isNotEmpty(installedUrls)) {
                EventTracker.reportEvents(activity.reportTag, "INSTALLED", installedUrls);
            }
        }
    }
}
