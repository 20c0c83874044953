/*
 * Forwards download progress and status text from the download receiver to the reward page's
 * progress button, so the button follows the download as each broadcast arrives.
 */
package com.yd.saas.reward.callback;

import com.yd.saas.open.widget.ad.reward.RewardActivity;
import com.yd.saas.sa.stc.notification.DownloadReceiver;

/**
 * Shows the download broadcasts on the app card's button.
 */
public class DownloadStateBinder implements DownloadReceiver.ProgressListener {
    /**
     * Held only to reach its progressButton on each update.
     */
    private final RewardActivity activity;

    public DownloadStateBinder(RewardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void updateProgress(int progress) {
        activity.progressButton.setProgress(progress);
    }

    @Override
    public void updateText(String text) {
        activity.progressButton.setText(text);
    }
}
