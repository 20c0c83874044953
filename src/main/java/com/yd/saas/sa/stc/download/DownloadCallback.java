/*
 * Turns file-download callbacks into statistics events, tracking-URL reports, progress broadcasts
 * and saved download state on the handler's shared downloadModel. Every callback does nothing when
 * downloadModel is null. onStart sets state 0. onProgress adds initialOffset to both sizes, so a
 * resumed request reports against the whole file, and it broadcasts and saves only when the
 * whole-number percent changes. onSuccess records state 2 and percent 100, and onFinish records
 * state 1 for any other final percent.
 */
package com.yd.saas.sa.stc.download;

import android.content.Context;

import com.yd.saas.core.bean.BidBean;
import com.yd.saas.core.bean.BuriedDataBuilder;
import com.yd.saas.core.db.impl.DataHelperFactory;
import com.yd.saas.core.http.impl.FileResponseHandler;
import com.yd.saas.core.statistics.StatisticsImpl;
import com.yd.saas.open.logging.StarsLog;
import com.yd.saas.sa.stc.banner.AdUtils;

import java.io.File;

 public class DownloadCallback extends FileResponseHandler {
     public final String requestId;
     public final BidBean bidBean;
     /**
      * Bytes already on disk before this request starts. onProgress adds them to both reported
      * sizes.
      */
     public final long initialOffset;
     public final Context context;
     public final long mediaId;
     public final long slotId;
     public final String downloadUrl;
    public final AdActionHandler handler;
    public DownloadCallback(AdActionHandler handler, File file, boolean append, int MAX_BUFFER_SIZE, long mediaId, long slotId, String requestId, String downloadUrl, BidBean bidBean, Context context, long initialOffset) {
        super(file, append, MAX_BUFFER_SIZE);
        this.handler = handler;
         this.mediaId = mediaId;
         this.slotId = slotId;
        this.requestId = requestId;
        this.downloadUrl = downloadUrl;
        this.bidBean = bidBean;
        this.context = context;
        this.initialOffset = initialOffset;
    }

     @Override
     public void onStart() {
         if (handler.downloadModel != null) {
             StatisticsImpl.getInstance().sendBuriedData("download_start", new BuriedDataBuilder(mediaId, slotId, requestId)
                     .setDownloadUrl(downloadUrl));
             StarsLog.d("start download");
             handler.downloadModel.setState(0);
             handler.sendDownloadBroadcast(context, handler.downloadModel.getPercent(), "暂停", handler.appName, handler.downloadModel.getDownSize(), handler.downloadModel.getTotalSize(), handler.downloadModel.getPath());
         }
     }

     @Override
     public void onSuccess(File file) {
         if (handler.downloadModel != null) {
             StatisticsImpl.getInstance().sendBuriedData("download_success", new BuriedDataBuilder(mediaId, slotId, requestId)
                     .setDownloadUrl(downloadUrl));
             if (AdUtils.hasAds(bidBean)) {
                 // Only the first ad's downloaded-tracking URLs are reported, and only when the
                 // bid has ads and that list is non-empty.
                 if (AdUtils.isNotEmpty(bidBean.getAds().get(0).getEvents().getDownloadedUrls())) {
                     EventTracker.reportEvents(handler.eventId, "DOWNLOADED", bidBean.getAds().get(0).getEvents().getDownloadedUrls());
                 }
             }
             handler.downloadModel.setState(2);
             // Stored as 100 too, so onFinish keeps state 2 even when no progress reached 100
             // (e.g. the server sent no content length).
             handler.downloadModel.setPercent(100);
             handler.sendDownloadBroadcast(context, 100, "安装", handler.appName, handler.downloadModel.getDownSize(), handler.downloadModel.getTotalSize(), handler.downloadModel.getPath());
             DataHelperFactory.getInstance().write(handler.downloadModel);
         }
     }

     @Override
     public void onFailure(Throwable e, File file) {
         if (handler.downloadModel != null) {
             StatisticsImpl.getInstance().sendBuriedData("download_failed", new BuriedDataBuilder(mediaId, slotId, requestId)
                     .setDownloadUrl(downloadUrl));
             StarsLog.w(e, "download,onFailure,  file:" + file);
             // Percent and both sizes are sent as -1. Unlike the other callbacks, this one leaves
             // the model's state and stored percent unchanged.
             handler.sendDownloadBroadcast(context, -1, "下载失败", handler.appName, -1, -1, handler.downloadModel.getPath());
         }
     }

     @Override
     public void onProgress(long curSize, long totalSize) {
         if (handler.downloadModel != null) {
             // Example: initialOffset 4,000,000, curSize 1,000,000 and totalSize 6,000,000 give
             // down 5,000,000 and total 10,000,000, so percent is 50.
             long total = totalSize + initialOffset;
             long down = curSize + initialOffset;
             handler.downloadModel.setTotalSize(total);
             handler.downloadModel.setDownSize(down);
             // The cast truncates, so 99.9 becomes 99 and 100 is reached only when down equals
             // total. A total of zero or less gives -1.
             int percent = (int) (total > 0 ? ((double) down / total * 100) : -1);
             // Broadcasting and writing only when the integer percent changes keeps database
             // writes and broadcasts to percent steps rather than to every chunk.
             if (percent != handler.downloadModel.getPercent()) {
                 handler.downloadModel.setPercent(percent);
                 // 发送广播
                 handler.sendDownloadBroadcast(context, percent, null, handler.appName, down, total, handler.downloadModel.getPath());
                 DataHelperFactory.getInstance().write(handler.downloadModel);
             }
         }
     }

     @Override
     public void onFinish() {
         if (handler.downloadModel != null) {
             if (handler.downloadModel.getPercent() != 100) {
                 handler.downloadModel.setState(1);
                 DataHelperFactory.getInstance().write(handler.downloadModel);
             }
         }
     }
 }
