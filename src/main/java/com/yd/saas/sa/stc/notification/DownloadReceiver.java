/*
 * Receives the SDK's download broadcasts and mirrors them into one notification and an optional UI
 * listener. The first matching broadcast only creates the DownloadNotification. Later broadcasts
 * update its builder and post it under id 10001, the same id cancelNotification removes. At
 * progress 100 the notification becomes a tap-to-install entry for the downloaded file.
 */
package com.yd.saas.sa.stc.notification;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.yd.saas.sa.stc.banner.AdUtils;

import java.io.File;

public class DownloadReceiver extends BroadcastReceiver {
    public DownloadNotification notification;

    public interface ProgressListener {
        void updateProgress(int progress);

        void updateText(String text);
    }

    public ProgressListener listener;

    public void cancelNotification() {
        if (notification != null) {
            notification.manager.cancel(10001);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.yd.saas.open.DOWNLOAD_ACTION".equals(intent.getAction())) {
            // Missing extras default to -1, which the branches below and formatSize treat as
            // unknown.
            int progress = intent.getIntExtra("progress", -1);
            String text = intent.getStringExtra("text");
            String appName = intent.getStringExtra("appName");
            long downSize = intent.getLongExtra("downSize", -1);
            long totalSize = intent.getLongExtra("totalSize", -1);
            String path = intent.getStringExtra("path");

            // 创建或更新通知
            if (notification == null) {
                notification = new DownloadNotification(context, appName, downSize, totalSize, path);
            } else {
                if (progress != -1) {
                    // The install intent uses the path stored when the notification was created,
                    // not the path in this broadcast.
                    if (progress == 100) {
                        PendingIntent pendingIntent = PendingIntent.getActivity(notification.context, 10001,
                                AdUtils.getInstallIntent(new File(notification.path), notification.context),
                                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                        notification.builder.setContentTitle(notification.appName + "下载完成")
                                .setContentText("点击安装")
                                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                                .setProgress(100, 100, false)
                                .setContentIntent(pendingIntent)
                                .setAutoCancel(true);
                    } else {
                        // Any other progress value sets the bar against a maximum of 100 and
                        // refreshes the size text.
                        notification.builder.setProgress(100, progress, false);
                        notification.builder.setContentText(notification.formatSize(downSize, totalSize));
                    }
                } else {
                    // Progress -1 leaves the bar as it was and only refreshes the size text.
                    notification.builder.setContentText(notification.formatSize(downSize, totalSize));
                }
                notification.manager.notify(10001, notification.builder.build());
            }
            // 更新界面
            if (listener != null) {
                // The listener gets progress only when it is not -1 and text only when it is
                // present, so a broadcast without text never calls updateText.
                if (progress != -1) {
                    listener.updateProgress(progress);
                }
                if (null != text) {
                    listener.updateText(text);
                }
            }
        }
    }
}
