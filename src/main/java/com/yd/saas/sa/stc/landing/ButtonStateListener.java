/*
 * Mirrors download progress and label text onto the download activity's three buttons. It shows
 * the two state icons only while the label is "继续" or "安装".
 */
package com.yd.saas.sa.stc.landing;

import android.text.TextUtils;
import android.view.View;

import com.yd.saas.open.activity.LandingDownLoadActivity;
import com.yd.saas.sa.stc.notification.DownloadReceiver;

public class ButtonStateListener implements DownloadReceiver.ProgressListener {

    public final LandingDownLoadActivity activity;

    public ButtonStateListener(LandingDownLoadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void updateProgress(int percentage) {
        // The same percentage goes to all three buttons so they stay in step. No range check is
        // done here.
        activity.downloadButton.setProgress(percentage);
        activity.floatingDownloadButton.setProgress(percentage);
        activity.bottomDownloadButton.setProgress(percentage);
    }

    @Override
    public void updateText(String txt) {
        activity.downloadButton.setText(txt);
        activity.floatingDownloadButton.setText(txt);
        activity.bottomDownloadButton.setText(txt);

        // The match is exact. Any other label, including null, hides both icons with GONE, which
        // also frees their layout space.
        if (TextUtils.equals("继续", txt) || TextUtils.equals("安装", txt)) {
            activity.downloadStateIcon.setVisibility(View.VISIBLE);
            activity.bottomStateIcon.setVisibility(View.VISIBLE);
        } else {
            activity.downloadStateIcon.setVisibility(View.GONE);
            activity.bottomStateIcon.setVisibility(View.GONE);
        }
    }
}
