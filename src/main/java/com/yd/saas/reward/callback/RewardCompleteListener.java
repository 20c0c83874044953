/*
 * Reacts to a skip view's reward countdown. When the skip control appears, the skip button is
 * shown. When the countdown ends, completion is reported, the reward is granted where no prompt
 * does so, and the prompt is marked dismissed. If the app info is complete, playback is then
 * paused and an app download panel is inflated and filled from the activity's app bean. The action
 * label is chosen from the action type, the stored download records and whether the deep link
 * resolves. All state is shared with RewardActivity through its fields.
 */
package com.yd.saas.reward.callback;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.yd.saas.core.db.impl.DataHelperFactory;
import com.yd.saas.core.db.impl.DownModel;
import com.yd.saas.core.util.ResourcesUtils;
import com.yd.saas.open.widget.StarsSkipView;
import com.yd.saas.open.widget.ad.reward.RewardActivity;
import com.yd.saas.sa.stc.banner.AdUtils;
import com.yd.saas.sa.stc.download.AdActionHandler;
import com.yd.saas.sa.stc.download.EventTracker;
import com.yd.saas.sa.stc.download.ResourceFileCache;
import com.yd.saas.sa.stc.download.ResourceType;

import java.io.File;

public class RewardCompleteListener implements StarsSkipView.SkipListener {
    private final RewardActivity activity;
    /**
     * The end of this countdown also reports VIDEO_COMPLETE only when adIndex equals the first
     * video's duration.
     */
    private final int adIndex;
    public RewardCompleteListener(RewardActivity activity, int adIndex) {
        this.activity = activity;
        this.adIndex = adIndex;
    }

    @Override
    public void onSkipShown() {
        StarsSkipView skipView = activity.skipView;
        skipView.skipButton.setVisibility(View.VISIBLE);
        // The close button copies the skip view's own visibility, so it stays hidden whenever the
        // whole skip view is hidden.
        skipView.closeButton.setVisibility(skipView.getVisibility());
    }

    @Override
    public void onCountdownEnd() {
        activity.sendCallback("onVideoComplete", null);
        // The reward is granted here only when no prompt is shown; a shown prompt grants it itself.
        if (!activity.hasCloseCountdown) {
            activity.sendCallback("onRewardArrived", "true");
        }

        activity.skipView.timeView.setVisibility(View.GONE);
        activity.skipView.closeButton.setVisibility(View.GONE);

        // After this, CloseClickListener closes the ad instead of showing the detainment dialog.
        RewardActivity.setPromptDismissed(activity, true);

        // Without complete app info the method stops here, so no download panel appears;
        // completion, the reward and the dismissed prompt have already been handled.
        if (!AdActionHandler.getInstance().isAppInfoComplete(activity.adAppBean)) {
            return;
        }

        // Clearing the root layout's touch and click listeners stops taps on the finished video
        // from reaching their earlier handlers.
        activity.pause();
        activity.rootLayout.setOnTouchListener(null);
        activity.rootLayout.setOnClickListener(null);
        activity.viewsPaused = true;

        if (AdUtils.isValidBid(activity.bidBean)
                && AdUtils.hasVideo(activity.bidBean)
                && adIndex == activity.bidBean.getAds()
                .get(0).getCreative().getAdm().getVideos().get(0).getDuration()) {
            EventTracker.reportEvents(
                    activity.dspType,
                    "VIDEO_COMPLETE",
                    activity.bidBean.getAds().get(0).getEvents().getVideoCompleteUrls());
        }
        // ViewStub.inflate removes the stub and can run only once. A second pass here would find
        // no stub and fail, so this path must run at most once per activity.
        ViewStub viewStub = activity.findViewById(ResourcesUtils.getViewId(activity, "saas_s_reward_app_download"));
        viewStub.inflate();

        ImageView downloadClose = activity.findViewById(ResourcesUtils.getViewId(activity, "saas_s_reward_download_close"));
        // The panel's close icon reuses CloseClickListener, and because the prompt is already
        // dismissed, tapping it closes the ad.
        downloadClose.setOnClickListener(new CloseClickListener(activity));
        activity.progressButton = activity.findViewById(ResourcesUtils.getViewId(activity, "saas_s_reward_download_down"));

        TextView downloadName = activity.findViewById(ResourcesUtils.getViewId(activity, "saas_s_reward_download_name"));
        // A missing name, developer or version shows as empty text, and developer and version get
        // their label prefix only when present.
        String name = activity.adAppBean.getAppName();
        if (TextUtils.isEmpty(name)) {
            name = "";
        }
        downloadName.setText(name);
        TextView downloadDeveloper = activity.findViewById(ResourcesUtils.getViewId(activity, "saas_s_reward_download_developer"));
        String developer = activity.adAppBean.getDeveloper();
        developer = !TextUtils.isEmpty(developer) ? "开发者：" + developer : "";
        downloadDeveloper.setText(developer);

        TextView downloadVersion = activity.findViewById(ResourcesUtils.getViewId(activity, "saas_s_reward_download_version"));
        String version = activity.adAppBean.getAppVersion();
        version = !TextUtils.isEmpty(version) ? "版本号：" + version : "";
        downloadVersion.setText(version);

        TextView privacy = activity.findViewById(ResourcesUtils.getViewId(activity, "saas_s_reward_download_privacy_url"));
        final String privacyUrl = activity.adAppBean.getPrivacyUrl();
        // The privacy and permission links are hidden when their URL is empty, but each still gets
        // a listener holding that URL.
        if (TextUtils.isEmpty(privacyUrl)) {
            privacy.setVisibility(View.GONE);
        } else {
            privacy.setVisibility(View.VISIBLE);
        }
        privacy.setOnClickListener(new PrivacyClickListener(activity, privacyUrl));

        TextView permission = activity.findViewById(ResourcesUtils.getViewId(activity, "saas_s_reward_download_permission_url"));
        final String permissionUrl = activity.adAppBean.getPermissionUrl();
        if (TextUtils.isEmpty(permissionUrl)) {
            permission.setVisibility(View.GONE);
        } else {
            permission.setVisibility(View.VISIBLE);
        }
        permission.setOnClickListener(new PermissionClickListener(activity, permissionUrl));

        // The icon is read only from the local cache. If the cached bytes are missing, the image
        // keeps its layout default but is still made visible.
        if (activity.iconCached) {
            ImageView icon = activity.findViewById(ResourcesUtils.getViewId(activity, "saas_s_reward_download_icon"));
            byte[] bytes = ResourceFileCache.getInstance().readCachedBytes(activity.adAppBean.getIconUrl(), ResourceType.ICON);
            if (bytes != null) {
                icon.setImageDrawable(new BitmapDrawable(activity.getResources(), BitmapFactory.decodeByteArray(bytes, 0, bytes.length)));
            }
            icon.setVisibility(View.VISIBLE);
        }

        // When the bid is not valid, the action type stays 0 (view details) and the deep link
        // stays empty.
        int actionType = 0;
        String deepLink = "";
        if (AdUtils.isValidBid(activity.bidBean)) {
            actionType = activity.bidBean.getAds().get(0).getActionType();
            deepLink = activity.bidBean.getAds().get(0).getCreative().getDeeplink();
        }
        String text = "";
        deepLink = TextUtils.isEmpty(deepLink) ? "" : deepLink;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink));
        // Type 0 shows view details. Type 1 shows open-app only if the deep link resolves. Type 2
        // chooses between open, install and download. Type 3 has its own label, and any other type
        // leaves the label empty.
        switch (actionType) {
            case 0:
                text = "查看详情";
                break;
            case 1:
                if (!AdActionHandler.getInstance().canResolveIntent(activity, intent)) {
                    text = "查看详情";
                } else {
                    text = "打开应用";
                }
                break;
            case 2:
                String url = activity.adAppBean.getDownloadUrl();
                String appName = activity.adAppBean.getAppName();
                if (!AdActionHandler.getInstance().canResolveIntent(activity, intent)) {
                    DownModel downModel = DataHelperFactory.getInstance().selectUrl(url);
                    // A stored record with an empty path is treated as no record.
                    if (downModel == null || TextUtils.isEmpty(downModel.getPath())) {
                        downModel = null;
                    } else {
                        File downedFile = new File(downModel.getPath());
                        // 数据库存有记录但文件不存在，删掉记录
                        if (!downedFile.exists()) {
                            DataHelperFactory.getInstance().delete(downModel.getPath());
                            downModel = null;
                        } else if (downModel.getState() == 0) {
                            // take the progress from the bytes already on disk
                            long downSize = downedFile.length();
                            long totalSize = downModel.getTotalSize();
                            // A state-0 record whose file exists is moved to state 1, with its
                            // size and percent rebuilt from the partial file.
                            downModel.setState(1);
                            downModel.setDownSize(downSize);
                            // Multiplying before dividing keeps integer precision. For example,
                            // 3,000,000 of 12,000,000 bytes gives 25. An unknown total gives 0.
                            downModel.setPercent(totalSize > 0 ? (int) ((downSize * 100) / totalSize) : 0);
                        }
                    }
                    activity.downModel = downModel;
                    // Only state 2 shows the install label; every other state, including a new
                    // record, shows the download label.
                    if (downModel != null && downModel.getState() == 2) {
                        text = "安装";
                    } else {
                        if (activity.downModel == null) {
                            activity.downModel = new DownModel();
                            // A new record starts in state -1 under the app's external Downloads
                            // folder in saas_s. File.getName keeps only the last path segment, so
                            // an app name of a/b gives b.apk.
                            activity.downModel.setPath(
                                    activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/saas_s/" + new File(appName + ".apk").getName());
                            activity.downModel.setUrl(url);
                            activity.downModel.setDownSize(0);
                            activity.downModel.setTotalSize(0);
                            activity.downModel.setPercent(0);
                            activity.downModel.setState(-1);
                        }
                        // The record, whether loaded or new, also becomes AdActionHandler's
                        // current download model.
                        AdActionHandler.getInstance().downloadModel = activity.downModel;
                        text = "下载应用";
                    }
                } else {
                    text = "打开应用";
                }
                break;
            case 3:
                text = "去微信查看";
                break;
            default:
                break;
        }
        // The button gets the same touch recorder as the video and the install click handler, and
        // download broadcasts are bound to this activity.
        activity.progressButton.setText(text);
        activity.progressButton.setOnTouchListener(new VideoTouchListener(activity));
        activity.progressButton.setOnClickListener(new RewardInstallClickListener(activity));
        activity.downloadReceiver.listener = new DownloadStateBinder(activity);
    }
}
