/*
 * Opens the download landing page by clicking a download ad, then checks its app details, links,
 * download states, notification, stored record and reported events. setUp clears FileProvider's
 * static root cache and any stored record for the APK URL, initialises the SDK, and fetches the
 * bid for slot 300060 over HTTPS, so each test starts from that bid. openByClick hands the bid to
 * AdActionHandler, takes the intent it started and builds the page from it. Each page is kept so
 * tearDown can destroy it. The download tests click a button and poll the button text until it
 * shows the install label.
 */
package com.yd.saas.open.activity;

import adserver.Await;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.yd.saas.core.api.InitCallback;
import com.yd.saas.core.api.PrivacyConfig;
import com.yd.saas.core.bean.BidBean;
import com.yd.saas.core.bean.StarsAdError;
import com.yd.saas.core.bean.StarsAdsConfig;
import com.yd.saas.core.db.impl.DataHelperFactory;
import com.yd.saas.core.db.impl.DownModel;
import com.yd.saas.open.api.StarsAdsSDK;
import com.yd.saas.sa.stc.download.AdActionHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

import adserver.AdServer;
import fm.qingting.xiaohe.R;

@RunWith(RobolectricTestRunner.class)
public class LandingDownLoadActivityTest {
    private static final String APK = "https://cdn.example/creative/app.apk";
    private BidBean bid;
    /**
     * Controllers rather than activities are kept, because destroy is called on the controller.
     */
    private final List<ActivityController<LandingDownLoadActivity>> pages = new ArrayList<>();

    @After
    public void tearDown() {
        // Unregisters the page's receivers, which would otherwise outlive the test.
        pages.forEach(ActivityController::destroy);
    }

    @Before
    public void setUp() throws Exception {
        // FileProvider caches its roots statically, i.e. those of an earlier test's temporary folders.
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        AdServer.start();
        AdServer.clearHits();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        StarsAdsSDK.init(host, new StarsAdsConfig.Builder().appId(10001).appSecret("00112233445566778899aabbccddeeff")
                .privacyConfig(new PrivacyConfig() {
                }).build(), new InitCallback() {
            public void onSuccess() {
            }

            public void onFail(StarsAdError e) {
            }
        });
        waitFor(StarsAdsSDK::isInit);
        DownModel earlier = DataHelperFactory.getInstance().selectUrl(APK);// the SQLite cache outlives a test
        if (earlier != null) {
            // The record is deleted by its stored path, not by the URL it was looked up with.
            DataHelperFactory.getInstance().delete(earlier.getPath());
        }
        // The download ad (slot 300060) as the stand-in bids it.
        HttpsURLConnection c = (HttpsURLConnection) new URL("https://rtb.example/bid?mid=20001").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write("{\"mediaId\":20001,\"slotId\":300060}".getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            // Stored in bid so that every openByClick in the test reuses the same ad.
            bid = new Gson().fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), BidBean.class);
        }
    }

    private LandingDownLoadActivity openByClick() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Resetting downloadModel means each click starts without a model left from an earlier
        // one; the chunked test later edits the model created here.
        AdActionHandler.getInstance().downloadModel = null;
        AdActionHandler.getInstance().handleClick(host, bid, 20001, 300060, "uuid-6");
        // handleClick starts the landing page through the host activity, so the intent is read
        // from the host's shadow.
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(LandingDownLoadActivity.class.getName(), next.getComponent().getClassName());
        // setup runs create, start and resume on the page built from that intent.
        pages.add(Robolectric.buildActivity(LandingDownLoadActivity.class, next).setup());
        return pages.get(pages.size() - 1).get();
    }

    private static void waitFor(BooleanSupplier condition) {
        assertTrue(Await.until(condition, 15000));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void clickOpensAppPageWhosePrivacyAndPermissionLinksOpenWebPages() {
        LandingDownLoadActivity page = openByClick();
        assertEquals("Example App", text(page, R.id.saas_s_landing_app_name));
        assertEquals("开发者：Example Developer", text(page, R.id.saas_s_landing_developer));
        assertEquals("版本号：1.0.0", text(page, R.id.saas_s_landing_version));
        assertEquals("下载应用", page.downloadButton.getText().toString());
        waitFor(() -> ((ImageView) page.findViewById(R.id.saas_s_landing_icon)).getDrawable() != null);

        TextView elements = page.findViewById(R.id.saas_s_landing_elements);
        // The loop expects the first clickable span to open the privacy page and the second the
        // permission page, each through LandingWebActivity with a url extra.
        ClickableSpan[] links = ((Spanned) elements.getText()).getSpans(0, elements.length(), ClickableSpan.class);
        String[] urls = {"https://cdn.example/creative/privacy.html", "https://cdn.example/creative/permission.html"};
        for (int i = 0; i < 2; i++) {
            links[i].onClick(elements);
            Intent web = shadowOf(page).getNextStartedActivity();
            assertEquals(LandingWebActivity.class.getName(), web.getComponent().getClassName());
            assertEquals(urls[i], web.getStringExtra("url"));
        }
    }

    @Test
    public void downloadReachesInstallInButtonsNotificationAndCacheThenInstalledIsReported() {
        LandingDownLoadActivity page = openByClick();
        // Clicking the bottom button starts the download, and afterwards the main, floating and
        // bottom buttons are all expected to show the finished state.
        page.bottomDownloadButton.performClick();
        waitFor(() -> "安装".equals(page.downloadButton.getText().toString()));
        assertEquals("安装", page.floatingDownloadButton.getText().toString());
        assertEquals(100, page.bottomDownloadButton.getProgress());
        assertTrue(Await.hitContaining("GET /creative/app.apk"));
        waitFor(() -> Await.hitContaining("/ev/downloaded/ad-300060"));

        NotificationManager nm = (NotificationManager) page.getSystemService(Context.NOTIFICATION_SERVICE);
        // 10001 is the notification id this download is expected to use.
        Notification n = shadowOf(nm).getNotification(10001);
        assertNotNull(n);
        assertEquals("Example App下载完成", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("点击安装", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent install = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install intent reaches the APK through the app's FileProvider authority, which
        // depends on the root cache reset in setUp.
        assertEquals("fm.qingting.xiaohe.saas.fileprovider", install.getData().getAuthority());

        DownModel record = DataHelperFactory.getInstance().selectUrl(APK);
        // State 2 is what the finished record holds, and the 215-byte length matches the APK the
        // server returns.
        assertEquals(2, record.getState());
        assertEquals(215, new File(record.getPath()).length());

        // A package-added broadcast for the ad's package marks it installed, and idling the looper
        // delivers it to the page's receiver.
        page.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.adapp")));
        ShadowLooper.idleMainLooper();
        assertEquals("打开应用", page.bottomDownloadButton.getText().toString());
        waitFor(() -> Await.hitContaining("/ev/installed/ad-300060"));
    }

    @Test
    public void downloadWithNoContentLengthIsStoredAsFinished() {
        LandingDownLoadActivity page = openByClick();
        // Changing the model's URL after the click handler created it makes the download use the
        // chunked variant.
        AdActionHandler.getInstance().downloadModel.setUrl(APK + "?chunked");// the stand-in sends no length
        page.downloadButton.performClick();
        waitFor(() -> "安装".equals(page.downloadButton.getText().toString()));
        // The record is found under the changed URL and holds state 2 even though no total length
        // was known.
        assertEquals(2, DataHelperFactory.getInstance().selectUrl(APK + "?chunked").getState());
    }

    @Test
    public void failedDownloadShowsFailureAndCanStartAgain() {
        LandingDownLoadActivity page = openByClick();
        // The finally block restarts the server even if the wait fails, so later tests do not find
        // it stopped.
        AdServer.stop();
        try {
            page.downloadButton.performClick();
            waitFor(() -> "下载失败".equals(page.bottomDownloadButton.getText().toString()));
        } finally {
            AdServer.start();
        }
        // After the failure, a second click starts the download again, and this time it completes.
        page.downloadButton.performClick();
        waitFor(() -> "安装".equals(page.downloadButton.getText().toString()));
    }
}
