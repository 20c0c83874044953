/*
 * Holds the builder for the download-progress notification and formats byte sizes for its text.
 * DownloadReceiver keeps one instance and posts the builder. On Android O and later, the
 * constructor first creates the silent, low-importance "download" channel that the builder
 * targets.
 */
package com.yd.saas.sa.stc.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import compat.NotificationChannelFactory;

import java.text.DecimalFormat;

public class DownloadNotification {
    public final Context context;
    public final NotificationManager manager;
    public final NotificationCompat.Builder builder;
    public final String appName;
    public final String path;

    public DownloadNotification(Context context, String appName, long downSize, long totalSize, String path) {
        this.context = context;
        this.appName = appName;
        this.path = path;
        this.manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = NotificationChannelFactory.createChannel("download", "下载", NotificationManager.IMPORTANCE_LOW);
            channel.setDescription("Download notifications");
            channel.setSound(null, null);
            manager.createNotificationChannel(channel);
        }

        Intent intent = new Intent();
        // Newer Android targets require a mutability flag on every PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        builder = new NotificationCompat.Builder(context, "download")
                .setContentTitle("正在下载" + appName)
                .setContentText("下载中...")
                .setContentText(formatSize(downSize, totalSize))
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setOnlyAlertOnce(true)
                .setContentIntent(pendingIntent)
                .setOngoing(true);
    }

    public final String formatSize(long downSize, long totalSize) {
        // If either size is -1, no size is known and the paused label is shown instead.
        if (downSize == -1 || totalSize == -1) {
            return "已暂停";
        }
        // Bytes become MiB with one decimal, so 5,242,880 of 10,485,760 gives "5.0M/10.0M". The
        // "#.0" pattern drops the leading zero, so 524,288 bytes shows as ".5M".
        return String.format("%sM/%sM", new DecimalFormat("#.0").format(downSize * 1.0f / 1024 / 1024), new DecimalFormat("#.0").format(totalSize * 1.0f / 1024 / 1024));
    }
}
