/*
 * Downloads ad creative files off the main thread and reports outcomes mostly on the main thread.
 * Each request method queues one job on a single-thread executor. That job finds cached files
 * through ResourceFileCache, submits missing ones via submitDownloadTask to a five-thread pool,
 * and waits on each future for up to 5 seconds. It then posts a result through mainHandler.
 * taskFutures is static, so it is shared by every instance and lets jobs for the same URL share
 * one download. downloadFile takes a separate path: fetchFile groups callers of the same URL in
 * callbackMap, so only the first caller starts an HTTP request and its handler notifies the
 * others.
 */
package com.yd.saas.sa.stc.download;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.yd.saas.core.bean.BidBean;
import com.yd.saas.core.http.impl.FileResponseHandler;
import com.yd.saas.core.http.impl.HttpClientFactory;
import com.yd.saas.core.logging.Timber;
import com.yd.saas.open.logging.StarsLog;
import com.yd.saas.sa.stc.banner.AdUtils;
import com.yd.saas.sa.stc.cache.FileDownloadTask;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * 图片/视频/文件下载器
 */
public class CreativeDownloader {
   /**
    * Keyed by URL. submitDownloadTask puts entries here while holding this map's lock, and each
    * download job removes its own URLs in a finally block once its waits end.
    */
   public static final ConcurrentHashMap<String, Future<Boolean>> taskFutures = new ConcurrentHashMap<>();
   /**
    * Holds a per-URL list of weakly held callbacks for fetchFile. A key stays present only until
    * that URL's request succeeds or fails, so its presence marks a request already in flight.
    */
   public static final ConcurrentHashMap<String, List<WeakReference<FileDownloadCallback>>> callbackMap = new ConcurrentHashMap<>();
   /**
    * Runs the FileDownloadTask work. At most five files download at once, and further tasks wait
    * in the pool's queue.
    */
   public static final ExecutorService downloadPool = Executors.newFixedThreadPool(5);
   /**
    * Runs request jobs one at a time, so a job that blocks for its full timeouts delays every job
    * queued after it.
    */
   public static final ExecutorService serialExecutor = Executors.newSingleThreadExecutor();
   /**
    * Delivers most outcomes on the main thread. The empty-URL branch of downloadFirstImage and the
    * fetchFile handler call their callbacks directly instead.
    */
   public final Handler mainHandler = new Handler(Looper.getMainLooper());

   /**
    * Does nothing when slotId is 0 or bidBean is null. The queued task holds the callback, so
    * an ad that nothing else holds while it loads still gets its result.
    */
   public void requestImageDownload(long slotId, final BidBean bidBean, final SimpleCallback callback) {
      if (slotId == 0 || bidBean == null) {
         return;
      }

      // Only a weak reference to the callback goes into the job, so the result is skipped if the
      // callback has been collected by the time the job reports.
      serialExecutor.submit(() -> downloadFirstImage(bidBean, slotId, new WeakReference<>(callback)));
   }

   public void requestVideoDownload(long slotId, final BidBean bidBean, final ResultCallback callback) {
      if (slotId == 0 || bidBean == null) {
         return;
      }
      serialExecutor.submit(() -> {
         downloadVideoOrImage(bidBean, slotId, new WeakReference<>(callback));
      });
   }

   /**
    * Queues downloadCreativeResources, which fetches every image of the first ad plus its first
    * video and its app icon.
    */
   public void requestCreativeDownload(long slotId, final BidBean bidBean, final ResultCallback callback) {
      if (slotId == 0 || bidBean == null) {
         return;
      }

      serialExecutor.submit(() -> downloadCreativeResources(bidBean, slotId, new WeakReference<>(callback)));

   }

   /**
    * Resolves the first image of the first ad and downloads it only when no cached file exists. It
    * then reports success or failure to the weakly held callback.
    */
   private void downloadFirstImage(final BidBean bidBean, final long slotId, final WeakReference<SimpleCallback> callbackRef) {
      try {
         String imgUrl = "";
         // The get(0) chain is evaluated only after AdUtils.hasImages returns true, and a null URL
         // leaves imgUrl empty.
         if (AdUtils.hasImages(bidBean) && bidBean.getAds().get(0).getCreative().getAdm().getImgs().get(0).getUrl() != null) {
            imgUrl = bidBean.getAds().get(0).getCreative().getAdm().getImgs().get(0).getUrl();
         }
         if (TextUtils.isEmpty(imgUrl)) {
            // Reading getAds().get(0) here throws if the bid has no ads. The outer catch then
            // posts a failure.
            Timber.w("slotId:" + slotId + " resource is null, " + bidBean.getAds().get(0).getId());
            SimpleCallback simpleCallback = callbackRef.get();
            if (simpleCallback != null) {
               // Called directly on the serial thread rather than posted to mainHandler.
               simpleCallback.onDownloadFailure();
            }
            return;
         }
         Future<Boolean> imgFuture = null;
         File imageFile = ResourceFileCache.getInstance().getImageFile(imgUrl);
         if (imageFile.exists() && !TextUtils.isEmpty(imgUrl)) {
            // A cached file is wrapped in an already-run FutureTask, so the wait below treats
            // cached and downloaded images the same way and get returns true at once.
            FutureTask<Boolean> completedFuture = new FutureTask<>(() -> true);
            imgFuture = completedFuture;
            completedFuture.run();
         } else {
            // May return a future that another job already started for the same URL. Type 1001
            // marks an image.
            imgFuture = submitDownloadTask(slotId, 1001, imgUrl, downloadPool);
         }
         Boolean imgResult = null;

         try {
            // A timeout, an interruption or an exception from the task all leave imgResult null,
            // which counts as failure.
            imgResult = imgFuture.get(5, TimeUnit.SECONDS);
         } catch (Exception e) {
            // Cancelling a shared future also stops the download for any other job waiting on the
            // same URL.
            imgFuture.cancel(true);
            StarsLog.i(slotId, "task timeout,cancel task");
         } finally {
            // Runs on every path, so a later request for this URL does not find this future.
            taskFutures.remove(imgUrl);
         }


         if (imgResult != null && imgResult) {
            StarsLog.i(slotId, "image download success");
            SimpleCallback callback = callbackRef.get();
            if (callback != null) {
               mainHandler.post(() -> callback.onDownloadSuccess());
            }
         } else {
            StarsLog.i(slotId, "image download fail");
            SimpleCallback callback = callbackRef.get();
            if (callback != null) {
               mainHandler.post(() -> callback.onDownloadFailure());
            }
         }

      } catch (Exception e) {
         // Any unexpected exception, such as a null somewhere in the bean chain, ends in a posted
         // failure.
         StarsLog.e(e);
         SimpleCallback simpleCallback = callbackRef.get();
         if (simpleCallback != null) {
            mainHandler.post(() -> simpleCallback.onDownloadFailure());
         }
      }

   }

   /**
    * Fetches the first image and first video together. Video wins: onResult(1002) if the video
    * succeeded, otherwise onResult(1001) if the image did, otherwise onFailure.
    */
   private void downloadVideoOrImage(final BidBean bidBean, final long slotId, final WeakReference<ResultCallback> callbackRef) {
      try {
         String imgUrl = "";
         String videoUrl = "";

         // Both lists default to empty, so a missing image or video only leaves its URL empty.
         List<BidBean.AdsBean.CreativeBean.AdmBean.ImgBean> imgBeanList = new ArrayList<>();
         if (AdUtils.hasImages(bidBean)) {
            imgBeanList = bidBean.getAds().get(0).getCreative().getAdm().getImgs();
         }
         if (imgBeanList != null && !imgBeanList.isEmpty() && imgBeanList.get(0).getUrl() != null) {
            imgUrl = imgBeanList.get(0).getUrl();
         }
         List<BidBean.AdsBean.CreativeBean.AdmBean.VideoBean> videoBeanList = new ArrayList<>();
         if (AdUtils.hasVideo(bidBean)) {
            videoBeanList = bidBean.getAds().get(0).getCreative().getAdm().getVideos();
         }
         if (videoBeanList != null && !videoBeanList.isEmpty() && videoBeanList.get(0).getUrl() != null) {
            videoUrl = videoBeanList.get(0).getUrl();
         }

         // Returns early only when both URLs are empty. One usable URL is enough to continue.
         if (TextUtils.isEmpty(imgUrl) && TextUtils.isEmpty(videoUrl)) {
            Timber.w("slotId:" + slotId + " resource is null, " + bidBean.getAds().get(0).getId());
            ResultCallback resultCallback = callbackRef.get();
            if (resultCallback != null) {
               mainHandler.post(resultCallback::onFailure);
            }
            return;
         }
         File imgFile = ResourceFileCache.getInstance().getImageFile(imgUrl);
         File videoFile = ResourceFileCache.getInstance().getVideoFile(videoUrl);

         // A finished future that returns true. It serves as the result for a cached image, and it
         // stays the video result only when no video download is submitted below.
         Future<Boolean> videoFuture = new FutureTask<>(() -> true);
         ((FutureTask<Boolean>) videoFuture).run();
         Future<Boolean> imgFuture;
         if (imgFile.exists() && !TextUtils.isEmpty(imgUrl)) {
            imgFuture = videoFuture;
         } else {
            imgFuture = submitDownloadTask(slotId, 1001, imgUrl, downloadPool);
         }
         // The finished future is kept only when the video URL is non-empty and its file already
         // exists.
         if (!videoFile.exists() || TextUtils.isEmpty(videoUrl)) {
            videoFuture = submitDownloadTask(slotId, 1002, videoUrl, downloadPool);
         }
         Boolean imgResult = null;
         Boolean videoResult = null;
         try {
            // The two waits run in sequence, so the worst case is about 10 s. A wait that throws
            // cancels only its own task and counts it as failed.
            imgResult = imgFuture.get(5, TimeUnit.SECONDS);
         } catch (Exception e) {
            imgFuture.cancel(true);
            StarsLog.i(slotId, "task timeout,cancel task");
         }
         try {
            videoResult = videoFuture.get(5, TimeUnit.SECONDS);
         } catch (Exception e) {
            videoFuture.cancel(true);
            StarsLog.i(slotId, "task timeout,cancel task");
         } finally {
            // Both URLs are cleared after the second wait, whatever the outcome.
            taskFutures.remove(imgUrl);
            taskFutures.remove(videoUrl);
         }
         // Example: if the video times out, videoResult is null; if the image then returns true,
         // the callback receives onResult(1001).
         if (videoResult != null && videoResult) {
            StarsLog.i(slotId, "video download success,use video");
            ResultCallback resultCallback = callbackRef.get();
            if (resultCallback != null) {
               mainHandler.post(() -> resultCallback.onResult(1002));
            }
         } else if (imgResult != null && imgResult) {
            StarsLog.i(slotId, "video download fail,use image");
            ResultCallback resultCallback = callbackRef.get();
            if (resultCallback != null) {
               mainHandler.post(() -> resultCallback.onResult(1001));
            }
         } else {
            StarsLog.i(slotId, "video and image all fail");
            ResultCallback resultCallback = callbackRef.get();
            if (resultCallback != null) {
               mainHandler.post(resultCallback::onFailure);
            }
         }

      } catch (Throwable e) {
         StarsLog.e(e);
         ResultCallback resultCallback = callbackRef.get();
         if (resultCallback != null) {
            mainHandler.post(resultCallback::onFailure);
         }
      }

   }


   /**
    * Fetches all images of the first ad plus its first video and app icon in parallel, then posts
    * one combined outcome code.
    */
   private void downloadCreativeResources(final BidBean bidBean, final long slotId, final WeakReference<ResultCallback> callbackRef) {
      try {
         List<String> imgUrlList = new ArrayList<>();

         if (AdUtils.hasImages(bidBean)) {
            for (BidBean.AdsBean.CreativeBean.AdmBean.ImgBean imgBean : bidBean.getAds().get(0).getCreative().getAdm().getImgs()) {
               // A null URL is stored as an empty string, so list positions still line up with the
               // image files built below.
               imgUrlList.add(imgBean.getUrl() == null ? "" : imgBean.getUrl());
            }
         }
         String videoUrl = "";
         if (AdUtils.hasVideo(bidBean)) {
            if (bidBean.getAds().get(0).getCreative().getAdm().getVideos().get(0).getUrl() != null) {
               videoUrl = bidBean.getAds().get(0).getCreative().getAdm().getVideos().get(0).getUrl();
            }
         }
         String iconUrl = "";
         if (AdUtils.hasAdApp(bidBean)) {
            if (bidBean.getAds().get(0).getAdApp().getIconUrl() != null) {
               iconUrl = bidBean.getAds().get(0).getAdApp().getIconUrl();
            }
         }
         // If every image has a null URL, the list still holds empty strings and passes this
         // check.
         if (imgUrlList.isEmpty() && TextUtils.isEmpty(videoUrl)) {
            Timber.w("slotId:" + slotId + " resource is null, " + bidBean.getAds().get(0).getId());

            ResultCallback resultCallback = callbackRef.get();
            if (resultCallback != null) {
               mainHandler.post(resultCallback::onFailure);
            }
            return;
         }
         List<File> imageFileList = new ArrayList<>();
         for (String imgUrl : imgUrlList) {
            imageFileList.add(ResourceFileCache.getInstance().getImageFile(imgUrl));
         }
         File videoFile = ResourceFileCache.getInstance().getVideoFile(videoUrl);

         File iconFile = ResourceFileCache.getInstance().getIconFile(iconUrl);

         // futureArrayList collects image results in order; quickResultFuture holds the matching
         // futures, one per image.
         ArrayList<Boolean> futureArrayList = new ArrayList<>();
         ArrayList<Future<?>> quickResultFuture = new ArrayList<>();

         // One finished future that returns true stands in for every file already cached.
         Future<Boolean> completedFuture = new FutureTask<>(() -> true);
         ((FutureTask<Boolean>) completedFuture).run();
         for (int i = 0; i < imageFileList.size(); i++) {
            if (imageFileList.get(i).exists() && !TextUtils.isEmpty(imgUrlList.get(i))) {
               quickResultFuture.add(completedFuture);
            } else {
               Future<Boolean> imgFuture = submitDownloadTask(slotId, 1001, imgUrlList.get(i), downloadPool);
               quickResultFuture.add(imgFuture);
            }
         }

         // Kept only when the video URL is non-empty and its file exists; otherwise a type-1002
         // download is submitted.
         Future<Boolean> videoFuture = completedFuture;
         if (!videoFile.exists() || TextUtils.isEmpty(videoUrl)) {
            videoFuture = submitDownloadTask(slotId, 1002, videoUrl, downloadPool);
         }
         // Same rule for the icon, using type 1003.
         Future<Boolean> iconFuture = completedFuture;
         if (!iconFile.exists() || TextUtils.isEmpty(iconUrl)) {
            iconFuture = submitDownloadTask(slotId, 1003, iconUrl, downloadPool);
         }
         Boolean imgResult = null;
         Boolean videoResult = null;
         Boolean iconResult = null;
         try {
            for (Future<?> future : quickResultFuture) {
               // The first timeout or failure jumps to the catch and leaves the later results
               // null. Each wait has its own 5 seconds, so three images plus the video and icon
               // can block for up to 25 seconds.
               futureArrayList.add((Boolean) future.get(5, TimeUnit.SECONDS));
            }
            if (!futureArrayList.isEmpty()) {
               // True only if no image returned false. Stays null when there are no images, and
               // that leads to onFailure.
               imgResult = !futureArrayList.contains(false);
            }
            videoResult = videoFuture.get(5, TimeUnit.SECONDS);
            iconResult = iconFuture.get(5, TimeUnit.SECONDS);
         } catch (Exception e) {
            // Cancels every future of this job, including finished ones and any shared with other
            // jobs.
            for (Future<?> future : quickResultFuture) {
               future.cancel(true);
            }
            videoFuture.cancel(true);
            iconFuture.cancel(true);
            StarsLog.i(slotId, "task timeout,cancel task");
         } finally {
            // Removes every URL of this job, empty strings included.
            for (String imgUrl : imgUrlList) {
               taskFutures.remove(imgUrl);
            }
            taskFutures.remove(videoUrl);
            taskFutures.remove(iconUrl);
         }
         // Outcome codes: 1006 for images, video and icon; 1004 for images and video; 1005 for
         // images and icon; 1001 for images only. Without images it is always onFailure, whatever
         // happened to the video and icon.
         if (imgResult != null && imgResult) {
            // Example: images true, video false and icon true give 1005.
            if (videoResult != null && videoResult) {
               StarsLog.i(slotId, "video download success");
               if (iconResult != null && iconResult) {
                  StarsLog.i(slotId, "icon download success");
                  ResultCallback resultCallback = callbackRef.get();
                  if (resultCallback != null) {
                     mainHandler.post(() -> resultCallback.onResult(1006));
                  }
               } else {
                  ResultCallback resultCallback = callbackRef.get();
                  if (resultCallback != null) {
                     mainHandler.post(() -> resultCallback.onResult(1004));
                  }
               }
            } else {
               if (iconResult != null && iconResult) {
                  StarsLog.i(slotId, "icon download success");
                  ResultCallback resultCallback = callbackRef.get();
                  if (resultCallback != null) {
                     mainHandler.post(() -> resultCallback.onResult(1005));
                  }
               } else {
                  ResultCallback resultCallback = callbackRef.get();
                  if (resultCallback != null) {
                     mainHandler.post(() -> resultCallback.onResult(1001));
                  }
               }
            }
         } else {
            StarsLog.i(slotId, "image download fail");

            ResultCallback resultCallback = callbackRef.get();
            if (resultCallback != null) {
               mainHandler.post(resultCallback::onFailure);
            }
         }

      } catch (Exception e) {
         StarsLog.e(e);
         ResultCallback resultCallback = callbackRef.get();
         if (resultCallback != null) {
            mainHandler.post(resultCallback::onFailure);
         }
      }
   }


   /**
    * Returns the in-flight future for url, or starts a new FileDownloadTask on the given executor.
    * Holding the taskFutures lock makes the lookup and the put one step, so two jobs asking for
    * the same URL at once get the same future. A finished or cancelled entry is replaced by a new
    * task rather than returned.
    */
   public static Future<Boolean> submitDownloadTask(final long slotId, final int type, final String url, final ExecutorService executorService) {
      synchronized (taskFutures) {
         Future<Boolean> future = taskFutures.get(url);

         if (future == null) {
            StarsLog.i(slotId, "creating new download task");
            final FileDownloadTask task = new FileDownloadTask(url, type);
            future = executorService.submit(task);
            taskFutures.put(url, future);
         } else if (future.isCancelled() || future.isDone()) {
            StarsLog.i(slotId, "future is invalidity,creating new download task");
            final FileDownloadTask task = new FileDownloadTask(url, type);
            future = executorService.submit(task);
            taskFutures.put(url, future);
         }
         return future;

      }
   }


   /**
    * type is 1001 or 1002 from downloadVideoOrImage, and 1001, 1004, 1005 or 1006 from
    * downloadCreativeResources. Both methods post every call through mainHandler.
    */
   public interface ResultCallback {
      void onResult(final int type);

      void onFailure();
   }

   /**
    * Used only by downloadFirstImage.
    */
   public interface SimpleCallback {
      void onDownloadSuccess();

      void onDownloadFailure();
   }

   /**
    * Only the registration step is queued on the serial executor; the HTTP request itself runs on
    * the async client.
    */
   public void downloadFile(final String url, final File file, FileDownloadCallback callback) {
      final WeakReference<FileDownloadCallback> callbackRef = new WeakReference<>(callback);

      serialExecutor.submit(() -> fetchFile(url, callbackRef, file));
   }

   /**
    * 文件下载回调接口
    */
   public interface FileDownloadCallback {
      /**
       * 下载完成回调
       *
       * @param success 是否下载成功
       */
      void onComplete(boolean success);
   }

   /**
    * Registers the caller under url and starts one HTTP request per URL. Later callers for the
    * same URL only join the list and are notified when that request ends.
    */
   private void fetchFile(final String url, final WeakReference<FileDownloadCallback> callbackRef, File filepath) {
      boolean isNewRequest;
      synchronized (callbackMap) {
         List<WeakReference<FileDownloadCallback>> callbacks = callbackMap.get(url);
         if (callbacks == null) {
            callbacks = new CopyOnWriteArrayList<>();
            callbackMap.put(url, callbacks);
            isNewRequest = true;
         } else {
            isNewRequest = false;
         }
         // A callback that has already been collected is not added, but the request still starts
         // if this is the first caller for the URL.
         if (callbackRef.get() != null) {
            callbacks.add(callbackRef);
         }
      }

      // Duplicate callers stop here; the first caller's handler notifies them.
      if (!isNewRequest) {
         StarsLog.hiddenInPrint().d("下载任务已存在，不重复创建: " + url);
         return;
      }

      // Callbacks are invoked directly from these handler methods, not posted through mainHandler.
      HttpClientFactory.getAsyncClient().get(url, new FileResponseHandler(filepath, true, 0) {
         @Override
         public void onFailure(Throwable t, File errorResponse) {
            List<WeakReference<FileDownloadCallback>> callbacks;
            synchronized (callbackMap) {// so no caller registers on the list once it is taken
               callbacks = callbackMap.remove(url);
            }
            if (callbacks != null && !callbacks.isEmpty()) {
               for (WeakReference<FileDownloadCallback> cb : callbacks) {
                  FileDownloadCallback callback = cb.get();
                  if (callback != null) {
                     callback.onComplete(false);
                  }
               }
            }
            // Deletes the partial file, so its presence is not taken as a finished download.
            if (errorResponse != null && errorResponse.exists()) {
               errorResponse.delete();
            }
         }

         @Override
         public void onSuccess(File file) {
            List<WeakReference<FileDownloadCallback>> callbacks;
            synchronized (callbackMap) {// so no caller registers on the list once it is taken
               callbacks = callbackMap.remove(url);
            }
            if (callbacks != null && !callbacks.isEmpty()) {
               for (WeakReference<FileDownloadCallback> cb : callbacks) {
                  FileDownloadCallback callback = cb.get();
                  if (callback != null) {
                     callback.onComplete(true);
                  }
               }
            }
         }
      });
   }


   /**
    * INSTANCE is created when this holder class is first used, and class initialization runs that
    * creation only once.
    */
   public static class SingletonHolder {
      public static final CreativeDownloader INSTANCE = new CreativeDownloader();
   }

}
