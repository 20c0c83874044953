/*
 * Builds the app detail page for a download ad and drives its download. initViews reads the ad and
 * ids from the intent and closes the page at once when the first ad has no app. Otherwise it fills
 * in the texts, icon and image, loads or creates the DownModel record and shares it with
 * AdActionHandler, which handles clicks while the app is not installed. It then registers the
 * download and install listeners, which get this activity. Button text and progress come from
 * updateInstallState, and onDestroy undoes what initViews registered.
 */
package com.yd.saas.open.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.yd.saas.core.bean.BidBean;
import com.yd.saas.core.db.impl.DataHelperFactory;
import com.yd.saas.core.db.impl.DownModel;
import com.yd.saas.core.util.ResourcesUtils;
import com.yd.saas.open.widget.StarsProgressButton;
import com.yd.saas.sa.stc.banner.AdUtils;
import com.yd.saas.sa.stc.download.AdActionHandler;
import com.yd.saas.sa.stc.download.CreativeDownloader;
import com.yd.saas.sa.stc.download.ResourceFileCache;
import com.yd.saas.sa.stc.download.ResourceType;
import com.yd.saas.sa.stc.landing.BaseLayoutActivity;
import com.yd.saas.sa.stc.landing.ButtonStateListener;
import com.yd.saas.sa.stc.landing.ImageTransitionDrawListener;
import com.yd.saas.sa.stc.landing.InstallSuccessListener;
import com.yd.saas.sa.stc.landing.PermissionSpan;
import com.yd.saas.sa.stc.landing.PrivacySpan;
import com.yd.saas.sa.stc.notification.DownloadReceiver;
import com.yd.saas.sa.stc.notification.PackageInstallRegistrar;

import java.io.File;

/**
 * 下载落地页: the app's detail page for a download ad. Extras adBean, dspType, playType, uuid,
 * mediaId, slotId and, for the entry animation, EXTRA (the ad image's bounds on the calling page).
 * Its three download buttons follow the download broadcast; a tap on any of them drives the
 * download through AdActionHandler, or opens the app once it is installed.
 */
public class LandingDownLoadActivity extends BaseLayoutActivity {
    /**
     * Comes from the "adBean" extra; initViews closes the page unless its first ad carries an app.
     */
    public BidBean bidBean;
    /**
     * The first ad's app. It is non-null from the end of initViews's check onward, and every
     * method below reads it without a null test.
     */
    public BidBean.AdsBean.AdAppBean adApp;
    public String reportTag;
    public int displayMode;
    /**
     * uuid, mediaId and slotId only go on to AdActionHandler.handleClick; the two ids are 0 when
     * their extras are missing.
     */
    public String uuid;
    public long mediaId;
    public long slotId;
    /**
     * The download record for the app's download URL. AdActionHandler shares it through its
     * downloadModel field until onDestroy. Its state picks the button label in updateInstallState:
     * -1 none, 0 running, 1 paused, 2 downloaded.
     */
    public DownModel downModel;
    /**
     * True when the package has a launch intent. The buttons then open the app instead of
     * downloading it.
     */
    public boolean installed;
    public StarsProgressButton downloadButton;
    public StarsProgressButton floatingDownloadButton;
    public StarsProgressButton bottomDownloadButton;
    public View downloadStateIcon;
    public View bottomStateIcon;
    /**
     * Holds a copy of the ad image for the entry animation; it is hidden when there is no
     * animation.
     */
    public ImageView transitionView;
    public View contentView;
    public View slideView;
    /**
     * The "EXTRA" bundle. The animation runs only when its WIDTH and HEIGHT are both above 0.
     */
    public Bundle startBounds;
    public Bundle endBounds;
    /**
     * Non-null only after initViews got past the early finish, and onDestroy uses it as that sign.
     */
    public DownloadReceiver downloadReceiver;
    public PackageInstallRegistrar installRegistrar;
    public CreativeDownloader.FileDownloadCallback iconCallback;// held here: the downloader keeps it weakly

    @Override
    public String getLayoutName() {
        return "saas_s_landing_download_layout";
    }

    /**
     * Order matters here. The record must exist before AdActionHandler gets it, and the receiver
     * and click listeners are added before any button state is set. An early finish leaves every
     * field below adApp null.
     */
    @Override
    public void initViews() {
        Intent intent = getIntent();
        bidBean = intent.getParcelableExtra("adBean");
        reportTag = intent.getStringExtra("dspType");
        displayMode = intent.getIntExtra("playType", 0);
        uuid = intent.getStringExtra("uuid");
        mediaId = intent.getLongExtra("mediaId", 0);
        slotId = intent.getLongExtra("slotId", 0);
        startBounds = intent.getBundleExtra("EXTRA");
        // This guard makes the get(0) calls below valid. With no ad, or no app on the first ad,
        // the page finishes and returns before anything is registered.
        if (!AdUtils.hasAds(bidBean) || bidBean.getAds().get(0).getAdApp() == null) {
            finish();
            return;
        }
        adApp = bidBean.getAds().get(0).getAdApp();

        contentView = findViewById(ResourcesUtils.getViewId(this, "saas_s_landing_content"));
        slideView = findViewById(ResourcesUtils.getViewId(this, "saas_s_landing_slide"));
        transitionView = findViewById(ResourcesUtils.getViewId(this, "saas_s_landing_transition"));
        downloadButton = findViewById(ResourcesUtils.getViewId(this, "saas_s_landing_download_btn"));
        floatingDownloadButton = findViewById(ResourcesUtils.getViewId(this, "saas_s_landing_floating_btn"));
        bottomDownloadButton = findViewById(ResourcesUtils.getViewId(this, "saas_s_landing_bottom_btn"));
        downloadStateIcon = findViewById(ResourcesUtils.getViewId(this, "saas_s_landing_download_state"));
        bottomStateIcon = findViewById(ResourcesUtils.getViewId(this, "saas_s_landing_bottom_state"));
        // The close button goes through the finish override below, so the page closes without a
        // window animation.
        findViewById(ResourcesUtils.getViewId(this, "saas_s_landing_close")).setOnClickListener(v -> finish());

        ((TextView) findViewById(ResourcesUtils.getViewId(this, "saas_s_landing_app_name"))).setText(adApp.getAppName());
        ((TextView) findViewById(ResourcesUtils.getViewId(this, "saas_s_landing_developer")))
                .setText(TextUtils.isEmpty(adApp.getDeveloper()) ? "" : "开发者：" + adApp.getDeveloper());
        ((TextView) findViewById(ResourcesUtils.getViewId(this, "saas_s_landing_version")))
                .setText(TextUtils.isEmpty(adApp.getAppVersion()) ? "" : "版本号：" + adApp.getAppVersion());
        // The icon is shown from the cache when it is already there. Otherwise a URL starts a
        // download into the icon cache file, and showIcon runs again on the UI thread whatever the
        // success flag says. If the file is still missing, the icon stays empty.
        if (!showIcon() && !TextUtils.isEmpty(adApp.getIconUrl())) {
            iconCallback = success -> runOnUiThread(this::showIcon);
            CreativeDownloader.SingletonHolder.INSTANCE.downloadFile(adApp.getIconUrl(),
                    ResourceFileCache.getInstance().getIconFile(adApp.getIconUrl()), iconCallback);
        }
        // Only an image already in the cache is shown; nothing is downloaded for it here.
        String imgUrl = AdUtils.hasImages(bidBean) ? bidBean.getAds().get(0).getCreative().getAdm().getImgs().get(0).getUrl() : "";
        byte[] image = ResourceFileCache.getInstance().readCachedBytes(imgUrl, ResourceType.IMAGE);
        if (image != null && image.length > 0) {
            ImageView imageView = findViewById(ResourcesUtils.getViewId(this, "saas_s_landing_image"));
            // The bytes are decoded twice, so the page image and the transition view each hold
            // their own Bitmap.
            imageView.setImageBitmap(BitmapFactory.decodeByteArray(image, 0, image.length));
            transitionView.setImageBitmap(BitmapFactory.decodeByteArray(image, 0, image.length));
        }

        // "隐私政策 | 权限列表", each part opening its page in LandingWebActivity.
        SpannableStringBuilder elements = new SpannableStringBuilder();
        String privacy = getString(ResourcesUtils.getStringId(this, "saas_s_elements_privacy"));
        String permission = getString(ResourcesUtils.getStringId(this, "saas_s_elements_permission"));
        elements.append(privacy, new PrivacySpan(this, adApp), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        elements.append(" | ");
        elements.append(permission, new PermissionSpan(this, adApp), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView elementsView = findViewById(ResourcesUtils.getViewId(this, "saas_s_landing_elements"));
        elementsView.setText(elements);
        // Without LinkMovementMethod the TextView would not pass taps to the two clickable spans.
        elementsView.setMovementMethod(LinkMovementMethod.getInstance());

        // A stored record is kept only while its file exists; otherwise a new one starts at -1.
        String url = adApp.getDownloadUrl();
        downModel = DataHelperFactory.getInstance().selectUrl(url);
        // A record with an empty path is kept as it is. A stale row is deleted by its path before
        // a fresh record replaces it.
        if (downModel != null && !TextUtils.isEmpty(downModel.getPath()) && !new File(downModel.getPath()).exists()) {
            DataHelperFactory.getInstance().delete(downModel.getPath());
            downModel = null;
        }
        if (downModel == null) {
            downModel = new DownModel();
            // getName keeps only the last segment of the app name. For example, the name "x/y"
            // gives the file "y.apk" inside the saas_s folder.
            downModel.setPath(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/saas_s/"
                    + new File(adApp.getAppName() + ".apk").getName());
            downModel.setUrl(url);
            downModel.setState(-1);
        } else if (downModel.getState() == 0) {
            downModel.setState(1);// a run that this process no longer drives
        }
        // From here on, AdActionHandler works on this same record object, so state changes it
        // makes show up in updateInstallState.
        AdActionHandler.getInstance().downloadModel = downModel;
        installed = !TextUtils.isEmpty(adApp.getPackageName())
                && getPackageManager().getLaunchIntentForPackage(adApp.getPackageName()) != null;

        downloadReceiver = new DownloadReceiver();
        downloadReceiver.listener = new ButtonStateListener(this);
        // The receiver only hears local broadcasts of this one action inside the app process. It
        // is removed in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(downloadReceiver,
                new IntentFilter("com.yd.saas.open.DOWNLOAD_ACTION"));
        installRegistrar = new PackageInstallRegistrar(this);
        installRegistrar.register(new InstallSuccessListener(this));

        // One listener serves all three buttons, so they behave the same.
        View.OnClickListener click = v -> onDownloadClick();
        downloadButton.setOnClickListener(click);
        floatingDownloadButton.setOnClickListener(click);
        bottomDownloadButton.setOnClickListener(click);

        if (startBounds != null && startBounds.getInt("WIDTH") > 0 && startBounds.getInt("HEIGHT") > 0) {
            // Entry animation: the image moves from where the ad showed it, then the page fades in.
            contentView.setAlpha(0);
            // The content stays transparent and invisible until ImageTransitionDrawListener takes
            // over. The buttons are not set on this branch.
            contentView.setVisibility(View.INVISIBLE);
            transitionView.setVisibility(View.VISIBLE);
            transitionView.getViewTreeObserver().addOnPreDrawListener(new ImageTransitionDrawListener(this));
        } else {
            transitionView.setVisibility(View.GONE);
            // With no animation, the buttons are set at once from the install flag and the record.
            updateInstallState(this, installed);
        }
    }

    /**
     * Returns true only when cached icon bytes were found and set on the icon view. On false the
     * view is left as it was, which lets initViews decide whether to download the icon.
     */
    public final boolean showIcon() {
        byte[] icon = ResourceFileCache.getInstance().readCachedBytes(adApp.getIconUrl(), ResourceType.ICON);
        if (icon == null || icon.length == 0) {
            return false;
        }
        ((ImageView) findViewById(ResourcesUtils.getViewId(this, "saas_s_landing_icon")))
                .setImageBitmap(BitmapFactory.decodeByteArray(icon, 0, icon.length));
        return true;
    }

    /**
     * When the app is installed, a tap launches it; if the launch intent has since gone, the tap
     * does nothing. Otherwise the ad and its ids go to AdActionHandler.
     */
    public final void onDownloadClick() {
        if (installed) {
            Intent launch = getPackageManager().getLaunchIntentForPackage(adApp.getPackageName());
            if (launch != null) {
                startActivity(launch);
            }
            return;
        }
        AdActionHandler.getInstance().handleClick(this, bidBean, mediaId, slotId, uuid);
    }

    /**
     * Sets all three buttons from the install flag, or else from the download record's state.
     */
    public static void updateInstallState(LandingDownLoadActivity activity, boolean installed) {
        activity.installed = installed;
        ButtonStateListener buttons = new ButtonStateListener(activity);
        // When the app is installed, the record's state is ignored: progress goes to 0 and the
        // label reads "打开应用".
        if (installed) {
            buttons.updateProgress(0);
            buttons.updateText("打开应用");
            return;
        }
        // A missing record counts as state -1.
        int state = activity.downModel != null ? activity.downModel.getState() : -1;
        // State -1 shows 0 progress; any other state shows the record's stored percent.
        buttons.updateProgress(state == -1 ? 0 : activity.downModel.getPercent());
        // For example, state 2 gives "安装", 1 gives "继续" and 0 gives "暂停". Any other value, -1
        // included, gives "下载应用".
        buttons.updateText(state == 2 ? "安装" : state == 1 ? "继续" : state == 0 ? "暂停" : "下载应用");
    }

    @Override
    public void finish() {
        super.finish();
        // This follows every finish, the close button and the early exit in initViews included, so
        // the page leaves without a window animation.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        // After an early finish, the receiver, record and registrar were never set, so the whole
        // teardown is skipped.
        if (downloadReceiver != null) {
            // Stops this page's download and clears the shared record, so AdActionHandler no
            // longer holds it.
            AdActionHandler.getInstance().cancelDownload(this);
            AdActionHandler.getInstance().downloadModel = null;
            LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadReceiver);
            // A downloaded file (state 2) keeps its notification.
            if (downModel.getState() != 2) {
                downloadReceiver.cancelNotification();// no stale "downloading" entry
            }
            installRegistrar.unregister();
        }
        super.onDestroy();
    }
}
