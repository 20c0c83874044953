package com.yd.saas.sa.stc.download;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.yd.saas.core.bean.BidBean;
import com.yd.saas.core.bean.BuriedDataBuilder;
import com.yd.saas.core.db.impl.DownModel;
import com.yd.saas.core.http.impl.HttpClientFactory;
import com.yd.saas.core.statistics.StatisticsImpl;
import com.yd.saas.open.activity.LandingDownLoadActivity;
import com.yd.saas.open.activity.LandingWebActivity;
import com.yd.saas.open.logging.StarsLog;
import com.yd.saas.sa.stc.banner.AdUtils;

import java.io.File;

/**
 * What a click on an ad does, by the ad's action type: 0 opens its page, 1 opens the app by its
 * deeplink (the page when the link does not resolve), 2 downloads the app, 3 opens WeChat by the
 * deeplink. Also drives the app download and its progress broadcast.
 */
public class AdActionHandler {

    public static final class InstanceHolder {
        public static final AdActionHandler INSTANCE = new AdActionHandler();
    }

    /**
     * Set when a deeplink was started; the lifecycle listeners report its outcome and clear it.
     */
    public boolean deeplinkPending;
    /**
     * The download record of the page on screen (landing page, reward card), or null.
     */
    public DownModel downloadModel;
    public String appName;
    public String eventId;

    public static AdActionHandler getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Acts on the click and returns the url it used (landing page, deeplink or download url), ""
     * when there is none.
     */
    public String handleClick(Activity activity, BidBean bidBean, long mid, long slotId, String uuid) {
        try {
            if (activity == null || !AdUtils.hasAds(bidBean)) {
                return "";
            }
            BidBean.AdsBean ad = bidBean.getAds().get(0);
            String deeplink = ad.getCreative() != null ? ad.getCreative().getDeeplink() : null;
            switch (ad.getActionType()) {
                case 1:
                case 3:
                    if (!TextUtils.isEmpty(deeplink) && !isWebUrl(deeplink)) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deeplink));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        if (canResolveIntent(activity, intent)) {
                            deeplinkPending = true;
                            activity.startActivity(intent);
                            return deeplink;
                        }
                        onDeeplinkResult("DEEPLINK_FAIL", bidBean, mid, slotId, uuid);
                    }
                    return openLandingPage(activity, bidBean);
                case 2:
                    return handleDownload(activity, bidBean, mid, slotId, uuid);
                default:
                    return openLandingPage(activity, bidBean);
            }
        } catch (Throwable e) {
            StarsLog.e(e);
            return "";
        }
    }

    /**
     * With no download record on screen the app page opens; with one, the click starts, pauses or
     * resumes the download, or installs the finished file.
     */
    public final String handleDownload(Activity activity, BidBean bidBean, long mid, long slotId, String uuid) {
        BidBean.AdsBean ad = bidBean.getAds().get(0);
        String url = ad.getAdApp() != null ? ad.getAdApp().getDownloadUrl() : null;
        if (downloadModel == null) {
            Intent intent = new Intent(activity, LandingDownLoadActivity.class);
            intent.putExtra("adBean", bidBean);
            intent.putExtra("dspType", BidHelper.getDspType(bidBean));
            intent.putExtra("playType", 0);
            intent.putExtra("uuid", uuid);
            intent.putExtra("mediaId", mid);
            intent.putExtra("slotId", slotId);
            activity.startActivity(intent);
            activity.overridePendingTransition(0, 0);
            return url == null ? "" : url;
        }
        if (!TextUtils.isEmpty(downloadModel.getUrl())) {
            url = downloadModel.getUrl();
        }
        File file = new File(downloadModel.getPath());
        switch (downloadModel.getState()) {
            case 0:
                cancelDownload(activity);
                break;
            case 2:
                if (file.exists()) {
                    activity.startActivity(AdUtils.getInstallIntent(file, activity));
                    break;
                }
                // The finished file is gone: download it again.
                downloadModel.setState(-1);
            default:
                boolean resume = downloadModel.getState() == 1 && file.exists();
                if (file.getParentFile() != null) {
                    file.getParentFile().mkdirs();
                }
                appName = ad.getAdApp() != null ? ad.getAdApp().getAppName() : "";
                eventId = BidHelper.getDspType(bidBean);
                downloadModel.setState(0);
                DownloadCallback downloadCallback = new DownloadCallback(this, file, resume, 0, mid, slotId, uuid, url, bidBean,
                        activity.getApplicationContext(), resume ? file.length() : 0);
                HttpClientFactory.getAsyncClient().get(url, downloadCallback);
                break;
        }
        return url == null ? "" : url;
    }

    /**
     * Stops the running download: its record stays paused (state 1) so the next click resumes it.
     */
    public void cancelDownload(Context context) {
        if (downloadModel != null && downloadModel.getState() == 0) {
            downloadModel.setState(1);
            sendDownloadBroadcast(context, downloadModel.getPercent(), "继续", appName, downloadModel.getDownSize(),
                    downloadModel.getTotalSize(), downloadModel.getPath());
        }
    }

    /**
     * Opens the ad's page in LandingWebActivity: the creative's link when it is a web address,
     * else the app's description page. Returns the url, "" when the ad has none.
     */
    public String openLandingPage(Context context, BidBean bidBean) {
        if (context == null || !AdUtils.hasAds(bidBean)) {
            return "";
        }
        BidBean.AdsBean ad = bidBean.getAds().get(0);
        String url = ad.getCreative() != null ? ad.getCreative().getDeeplink() : null;
        if (!isWebUrl(url)) {
            url = ad.getAdApp() != null ? ad.getAdApp().getDescUrl() : null;
        }
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        Intent intent = new Intent(context, LandingWebActivity.class);
        intent.putExtra("url", url);
        if (ad.getCreative() != null && ad.getCreative().getAdm() != null && ad.getCreative().getAdm().getTitle() != null) {
            intent.putExtra("title", ad.getCreative().getAdm().getTitle().getText());
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return url;
    }

    /**
     * Records the outcome of a started deeplink ("DEEPLINK_SUCCESS" or "DEEPLINK_FAIL") and ends
     * the wait for it.
     */
    public void onDeeplinkResult(String result, BidBean bidBean, long mid, long slotId, String uuid) {
        deeplinkPending = false;
        BuriedDataBuilder builder = new BuriedDataBuilder(mid, slotId, uuid);
        if (AdUtils.hasAds(bidBean) && bidBean.getAds().get(0).getCreative() != null) {
            builder.setClickPosition(0, 0, bidBean.getAds().get(0).getCreative().getDeeplink());
        }
        StatisticsImpl.getInstance().sendBuriedData(result.toLowerCase(), builder);
    }

    public void sendDownloadBroadcast(Context context, int progress, String text, String appName, long downSize, long totalSize, String path) {
        Intent intent = new Intent("com.yd.saas.open.DOWNLOAD_ACTION");
        intent.putExtra("progress", progress);
        intent.putExtra("text", text);
        intent.putExtra("appName", appName);
        intent.putExtra("downSize", downSize);
        intent.putExtra("totalSize", totalSize);
        intent.putExtra("path", path);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * The app facts a download ad must show before it may download: name, developer, version,
     * privacy and permission pages.
     */
    public boolean isAppInfoComplete(BidBean.AdsBean.AdAppBean app) {
        return app != null && !TextUtils.isEmpty(app.getAppName()) && !TextUtils.isEmpty(app.getDeveloper())
                && !TextUtils.isEmpty(app.getAppVersion()) && !TextUtils.isEmpty(app.getPrivacyUrl())
                && !TextUtils.isEmpty(app.getPermissionUrl());
    }

    public boolean canResolveIntent(Context context, Intent intent) {
        return intent.resolveActivity(context.getPackageManager()) != null;
    }

    public static boolean isWebUrl(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }
}
