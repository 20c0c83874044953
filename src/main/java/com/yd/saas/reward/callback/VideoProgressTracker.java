/*
 * Reports video playback milestones for a reward ad. Each player callback (start, first quartile,
 * midpoint, third quartile and complete) sends its event name with the first ad's matching
 * tracking URLs through EventTracker, tagged with the activity's DSP type. A report is skipped
 * when the bid is not valid or that milestone's URL list is empty.
 */
package com.yd.saas.reward.callback;

import com.yd.saas.open.widget.ad.reward.RewardActivity;
import com.yd.saas.sa.stc.banner.AdUtils;
import com.yd.saas.sa.stc.download.EventTracker;
import com.yd.saas.sa.stc.player.VideoPlayerCallback;

/**
 * Only the activity is held, so the bid and DSP type are read again at each callback and always
 * reflect the activity's current fields.
 */
public class VideoProgressTracker extends VideoPlayerCallback {
    private final RewardActivity activity;

    public VideoProgressTracker(RewardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onVideoMidPoint() {
        // The check relies on && short-circuiting. Reading getAds().get(0) before isValidBid would
        // touch the ad list of a bid that failed the check.
        if (AdUtils.isValidBid(activity.bidBean) && AdUtils.isNotEmpty(activity.bidBean.getAds()
                .get(0).getEvents().getVideoMidPointUrls())) {
            EventTracker.reportEvents(
                    activity.dspType,
                    "VIDEO_MID_POINT",
                    activity.bidBean.getAds().get(0).getEvents().getVideoMidPointUrls());
        }
    }

    @Override
    public void onVideoFirstQuartile() {
        if (AdUtils.isValidBid(activity.bidBean) && AdUtils.isNotEmpty(activity.bidBean.getAds()
                .get(0).getEvents().getVideoFirstQuartileUrls())) {
            EventTracker.reportEvents(
                    activity.dspType,
                    "VIDEO_FIRST_QUARTILE",
                    activity.bidBean.getAds().get(0).getEvents().getVideoFirstQuartileUrls());
        }
    }

    @Override
    public void onVideoComplete() {
        // RewardCompleteListener also sends VIDEO_COMPLETE when its countdown ends and its adIndex
        // equals the first video's duration.
        if (AdUtils.isValidBid(activity.bidBean) && AdUtils.isNotEmpty(activity.bidBean.getAds()
                .get(0).getEvents().getVideoCompleteUrls())) {
            EventTracker.reportEvents(
                    activity.dspType,
                    "VIDEO_COMPLETE",
                    activity.bidBean.getAds().get(0).getEvents().getVideoCompleteUrls());
        }
    }

    @Override
    public void onVideoStart() {
        if (AdUtils.isValidBid(activity.bidBean) && AdUtils.isNotEmpty(activity.bidBean.getAds()
                .get(0).getEvents().getVideoStartUrls())) {
            EventTracker.reportEvents(
                    activity.dspType,
                    "VIDEO_START",
                    activity.bidBean.getAds().get(0).getEvents().getVideoStartUrls());
        }
    }

    @Override
    public void onVideoThirdQuartile() {
        if (AdUtils.isValidBid(activity.bidBean) && AdUtils.isNotEmpty(activity.bidBean.getAds()
                .get(0).getEvents().getVideoThirdQuartileUrls())) {
            EventTracker.reportEvents(
                    activity.dspType,
                    "VIDEO_THIRD_QUARTILE",
                    activity.bidBean.getAds().get(0).getEvents().getVideoThirdQuartileUrls());
        }
    }
}
