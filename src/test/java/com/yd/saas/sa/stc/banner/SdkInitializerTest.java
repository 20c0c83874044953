/*
 * Checks SDK initialization against the local AdServer. init builds a config from an app id, a
 * secret and a privacy config, calls StarsAdsSDK.init and pumps the main looper until the callback
 * reports "ok" or the error's code and message. The tests cover a successful config fetch,
 * parameter and server failures, and the log upload that runs during init.
 */
package com.yd.saas.sa.stc.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.yd.saas.core.CoreConstant;
import com.yd.saas.core.api.InitCallback;
import com.yd.saas.core.api.PrivacyConfig;
import com.yd.saas.core.bean.ConfigBean;
import com.yd.saas.core.bean.StarsAdError;
import com.yd.saas.core.bean.StarsAdsConfig;
import com.yd.saas.open.api.StarsAdsSDK;
import com.yd.saas.open.logging.StarsLog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import adserver.AdServer;
import adserver.Await;
import fm.qingting.xiaohe.R;

@RunWith(RobolectricTestRunner.class)
public class SdkInitializerTest {
    /**
     * Package-private so RewardVideoAdImplTest initializes with the same secret; for app 10001 the
     * server accepts bodies made with it.
     */
    static final String SECRET = "00112233445566778899aabbccddeeff";
    private Activity activity;

    @Before
    public void setUp() {
        AdServer.start();
        // Clearing the hits here leaves each test with only its own requests.
        AdServer.clearHits();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Runs init and waits for its callback: "ok" or the error's "code message". */
    private String init(int appId, String secret, PrivacyConfig privacy) {
        AtomicReference<String> result = new AtomicReference<>();
        StarsAdsSDK.init(activity, new StarsAdsConfig.Builder().appId(appId).appSecret(secret).privacyConfig(privacy).build(),
                new InitCallback() {
                    public void onSuccess() {
                        result.set("ok");
                    }

                    public void onFail(StarsAdError e) {
                        result.set(e.getCode() + " " + e.getMsg());
                    }
                });
        // After 15 s without a callback the method returns null, so the caller's assertEquals
        // fails and shows null.
        long deadline = System.currentTimeMillis() + 15000;
        while (result.get() == null && System.currentTimeMillis() < deadline) {
            // Idling runs anything the SDK posted to the main looper, which Robolectric's paused
            // looper would otherwise hold; yield gives other threads a turn between polls.
            ShadowLooper.idleMainLooper();
            Thread.yield();
        }
        return result.get();
    }

    @Test
    public void initFetchesTheConfigFromTheServer() {
        assertEquals("ok", init(10001, SECRET, new PrivacyConfig() {
        }));
        assertTrue(StarsAdsSDK.isInit());
        // The media id 20001 and the slot list both come from the config the server returns for
        // app 10001.
        assertEquals(20001L, CoreConstant.MEDIA_ID);
        boolean hasBannerSlot = false;
        for (ConfigBean.SlotConfigBean slot : SdkInitializer.slotConfigs) {
            // OR-ing over every slot sets the flag when any slot has id 300010.
            hasBannerSlot |= slot.getSlotId() == 300010L;
        }
        assertTrue(hasBannerSlot);
        assertTrue(AdServer.hits().toString(), AdServer.hits().contains("POST /sdk_config/v3/config"));
    }

    @Test
    public void initFailsOnBadParamsAndServerErrors() {
        PrivacyConfig privacy = new PrivacyConfig() {
        };
        // App id 0, an empty secret and a null privacy config each fail with 10003 and their own
        // message.
        assertEquals("10003 " + activity.getString(R.string.saas_s_init_app_id_param_error), init(0, SECRET, privacy));
        assertEquals("10003 " + activity.getString(R.string.saas_s_init_app_secret_param_error), init(10001, "", privacy));
        assertEquals("10003 " + activity.getString(R.string.saas_s_init_privacy_param_error), init(10001, SECRET, null));
        // The server cannot read a body made with another secret, and does not know another app.
        assertTrue(init(10001, "ffeeddccbbaa99887766554433221100", privacy).startsWith("40002 "));
        // An app id the server does not know fails with 40001 and the server's text.
        assertEquals("40001 app not found", init(10009, SECRET, privacy));
    }

    @Test
    public void initUploadsFullLogFilesOrAllWhenTheConfigSaysUploadNow() throws Exception {
        // adsLog_1 gets 50 KiB of zeros, which init treats as full and uploads; adsLog_2 holds one
        // short line from the last start.
        File logDir = new File(activity.getFilesDir(), "saas_s_log");
        File full = new File(logDir, "adsLog_1.log");
        File newest = new File(logDir, "adsLog_2.log");
        logDir.mkdirs();
        Files.write(full.toPath(), new byte[50 * 1024]);
        Files.write(newest.toPath(), "a line of the last start\n".getBytes(StandardCharsets.UTF_8));
        assertEquals("ok", init(10001, SECRET, new PrivacyConfig() {
        }));
        // The full file is removed once uploaded, and its upload shows as a POST naming the file
        // in the query.
        assertTrue(Await.until(() -> !full.exists(), 10000));
        assertTrue(Await.hit("POST /tracking/log?type=runtime&name=adsLog_1.log"));
        StarsLog.hiddenInPrint().d("a line after init");
        // A line logged after init is appended to adsLog_2 with a trailing newline, keeping the
        // old content ahead of it.
        assertTrue(Await.until(() -> read(newest).startsWith("a line of the last start\n") && read(newest).endsWith("a line after init\n"), 5000));
        // Without upload-now, the newest file is kept and not sent.
        assertFalse(full.exists() || Await.hitContaining("adsLog_2.log"));

        // A log config with upload-now set, given to StarsLog.init, then sends the remaining
        // adsLog_2.
        ConfigBean.LogConfig uploadNow = new ConfigBean.LogConfig();
        uploadNow.setUploadNow(true);
        StarsLog.init(null, uploadNow);
        assertTrue(Await.until(() -> Await.hit("POST /tracking/log?type=runtime&name=adsLog_2.log"), 10000));
    }

    /**
     * Any read failure gives "", so a polling condition stays false instead of throwing while the
     * file is missing.
     */
    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }
}
