/*
 * Runs the reward video ad end to end under Robolectric against the local AdServer. setUp
 * initializes the SDK and waits for the init callback, load requests a slot and blocks until the
 * load listener answers, and show turns the loaded ad into a RewardActivity built from the intent
 * that showAd started. Listener callbacks append their names to the shared events list, which
 * tests compare as a string, and server effects are checked as recorded hits such as "GET
 * /ev/imp/ad-300030". Main-looper time moves only when a test calls seconds, so the countdown,
 * completion and reward happen at points the test chooses.
 */
package com.yd.saas.sa.stc.banner;

import adserver.Await;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.yd.saas.core.api.InitCallback;
import com.yd.saas.core.api.PrivacyConfig;
import com.yd.saas.core.bean.AdSlot;
import com.yd.saas.core.bean.StarsAdError;
import com.yd.saas.core.bean.StarsAdsConfig;
import com.yd.saas.core.db.impl.DataHelperFactory;
import com.yd.saas.core.db.impl.DownModel;
import com.yd.saas.open.activity.LandingDownLoadActivity;
import com.yd.saas.open.api.StarsAdManage;
import com.yd.saas.open.api.StarsAdsSDK;
import com.yd.saas.open.api.reward.StarsRewardVideoAd;
import com.yd.saas.open.widget.DetainmentDialog;
import com.yd.saas.open.widget.ad.reward.RewardActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import adserver.AdServer;
import fm.qingting.xiaohe.R;

@RunWith(RobolectricTestRunner.class)
public class RewardVideoAdImplTest {
    private Activity activity;
    /**
     * Copy-on-write, so the polling in waitFor can read the list while callbacks append to it
     * without a concurrent-modification failure.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Volatile because the load listener writes these fields and the polling lambda in waitFor
     * reads them.
     */
    private volatile StarsRewardVideoAd loaded;
    private volatile StarsAdError error;
    /**
     * Kept from show so a test can drive the RewardActivity's lifecycle afterwards, for example
     * pause, stop and destroy after leaving early.
     */
    private ActivityController<RewardActivity> page;

    @Before
    public void setUp() {
        // The server is started before init because init fetches its config from it.
        AdServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Uses the secret shared with SdkInitializerTest; SdkInitializerTest shows that a body
        // made with another secret fails with 40002.
        StarsAdsSDK.init(activity, new StarsAdsConfig.Builder().appId(10001).appSecret(SdkInitializerTest.SECRET)
                .privacyConfig(new PrivacyConfig() {
                }).build(), new InitCallback() {
            public void onSuccess() {
                events.add("init");
            }

            public void onFail(StarsAdError e) {
                events.add("initFail " + e.getCode());
            }
        });
        // Either callback ends the wait, and comparing with "[init]" makes a failed init fail here
        // with its code in the message.
        waitFor(() -> !events.isEmpty());
        assertEquals("[init]", events.toString());
        // Clearing the events and hits left by init means each test sees only its own callbacks
        // and requests.
        events.clear();
        AdServer.clearHits();
    }

    private void waitFor(BooleanSupplier done) {
        // The result of the 20 s wait is dropped; each caller asserts on the state afterwards, so
        // a timeout shows up as a failed assertion.
        Await.until(done, 20000);
    }

    /**
     * Advances the main looper one second per pass, so timers due in each second fire in order;
     * seconds(2) takes the 5 s countdown from 5 to 3.
     */
    private void seconds(int n) {
        for (int i = 0; i < n; i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
    }

    /**
     * Neither loaded nor error is reset here, so a second call returns at once unless the caller
     * first clears the field the earlier load set.
     */
    private void load(long slotId) {
        StarsAdsSDK.getAdManager().loadRewardVideoAd(new AdSlot.Builder().slotId(slotId).build(), activity,
                new StarsAdManage.StarsRewardVideoListener() {
                    public void onRewardVideoLoadSuccess(StarsRewardVideoAd ad) {
                        loaded = ad;
                    }

                    // Caching is ignored; the tests act on load success alone.
                    public void onRewardVideoCached(StarsRewardVideoAd ad) {
                    }

                    public void onRewardVideoLoadFail(StarsAdError e) {
                        error = e;
                    }
                });
        waitFor(() -> loaded != null || error != null);
    }

    /** Loads slot 300030, shows it and starts the RewardActivity that showAd asked for. */
    private RewardActivity show() {
        load(300030);
        // The error's text is the assertion message, so a failed load reports its code.
        assertNotNull(String.valueOf(error), loaded);
        assertTrue(loaded.isValid());
        loaded.setRewardAdListener(new StarsRewardVideoAd.RewardAdListener() {
            public void onAdShow() {
                events.add("show");
            }

            public void onAdClick() {
                events.add("click");
            }

            public void onAdClose() {
                events.add("close");
            }

            public void onAdSkip() {
                events.add("skip");
            }

            public void onRewardArrived(boolean valid) {
                events.add("reward " + valid);
            }

            public void onVideoComplete() {
                events.add("complete");
            }

            public void onVideoError() {
                events.add("error");
            }
        });
        // showAd only asks the host activity to start RewardActivity; Robolectric does not launch
        // it, so the test takes the started intent and builds the activity from it.
        loaded.showAd(activity);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(RewardActivity.class.getName(), intent.getComponent().getClassName());
        page = Robolectric.buildActivity(RewardActivity.class, intent).setup();
        // Idling runs the work the page posted while starting, which is where the show callback
        // arrives.
        ShadowLooper.idleMainLooper();
        return page.get();
    }

    /** Taps the close area; answers the DetainmentDialog by tapping stay or leave. */
    private void closeEarly(RewardActivity ra, int button) {
        // Tapping the close area while the countdown is still running opens DetainmentDialog for a
        // result instead of closing.
        ra.findViewById(R.id.saas_s_skip_view_area).performClick();
        Intent ask = shadowOf(ra).getNextStartedActivityForResult().intent;
        assertEquals(DetainmentDialog.class.getName(), ask.getComponent().getClassName());
        // The dialog's message embeds the seconds still left on skipView.
        assertEquals("还有" + ra.skipView.getRemainder() + "秒就能获取奖励了,真的要退出吗?", ask.getStringExtra("message"));
        DetainmentDialog dialog = Robolectric.buildActivity(DetainmentDialog.class, ask).setup().get();
        dialog.findViewById(button).performClick();
        assertTrue(dialog.isFinishing());
        // Robolectric does not deliver the dialog's result by itself, so its result code is handed
        // back to the page, and the looper is idled so the page can act on it.
        shadowOf(ra).receiveResult(ask, shadowOf(dialog).getResultCode(), null);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void showPlaysWithCountdownAndRewardsAtTheEnd() {
        RewardActivity ra = show();
        // Right after show, only the show callback has fired and the countdown starts at 5.
        assertEquals("[show]", events.toString());
        assertEquals(View.VISIBLE, ra.videoView.getVisibility());
        assertEquals(5, ra.skipView.getRemainder());
        seconds(2);
        assertEquals(3, ra.skipView.getRemainder());
        assertEquals("[show]", events.toString());
        // Three more seconds end the 5 s countdown: completion comes first, then a valid reward.
        seconds(3);
        assertEquals("[show, complete, reward true]", events.toString());
        waitFor(() -> Await.hit("GET /ev/imp/ad-300030"));
        // The hit list is the assertion message, so a failure shows every request the server saw.
        assertTrue(AdServer.hits().toString(), Await.hit("GET /ev/imp/ad-300030"));
    }

    @Test
    public void earlyCloseAsksStayGoesOnLeaveClosesWithoutReward() {
        RewardActivity ra = show();
        // After one second the remainder is 4; choosing stay keeps the page open and the countdown
        // running, so one more second leaves 3.
        seconds(1);
        closeEarly(ra, R.id.saas_s_detainment_stay);
        assertFalse(ra.isFinishing());
        seconds(1);
        assertEquals(3, ra.skipView.getRemainder());
        closeEarly(ra, R.id.saas_s_detainment_leave);
        assertTrue(ra.isFinishing());
        // After leaving, the page is destroyed and 5 more seconds pass, which shows that no
        // completion or reward arrives after the skip and close.
        page.pause().stop().destroy();
        seconds(5);
        assertEquals("[show, skip, close]", events.toString());
        waitFor(() -> Await.hit("GET /ev/video_close/ad-300030"));
        assertTrue(AdServer.hits().toString(), Await.hit("GET /ev/video_close/ad-300030"));
    }

    @Test
    public void clickReachesListenerAndServerThenTheCardShowsTheApp() throws Exception {
        RewardActivity ra = show();
        // Tapping the action bar reports a click and opens the download landing page.
        ra.findViewById(R.id.saas_s_splash_actionbar_native).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("[show, click]", events.toString());
        Intent landing = shadowOf(ra).getNextStartedActivity();
        assertEquals(LandingDownLoadActivity.class.getName(), landing.getComponent().getClassName());
        waitFor(() -> Await.hit("GET /ev/click/ad-300030"));
        assertTrue(AdServer.hits().toString(), Await.hit("GET /ev/click/ad-300030"));

        // A running download record with no total yet: the card reads its progress from the file.
        File part = new File(ra.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "saas_s/Example App.apk");
        // A 100-byte partial file plus a record with state 0 and no total size is the setup the
        // card reads.
        part.getParentFile().mkdirs();
        Files.write(part.toPath(), new byte[100]);
        DownModel record = new DownModel();
        record.setUrl("https://cdn.example/creative/app.apk");
        record.setPath(part.getPath());
        record.setState(0);
        DataHelperFactory.getInstance().write(record);

        // The card is checked only after its icon is cached and 5 s have run, giving it time to
        // pick up the record.
        waitFor(() -> ra.iconCached);
        seconds(5);
        // The record moves to state 1 with its size taken from the 100-byte file; with no total
        // size the percent stays 0.
        assertEquals(1, ra.downModel.getState());
        assertEquals(100, ra.downModel.getDownSize());
        assertEquals(0, ra.downModel.getPercent());
        // Name, developer and version on the card come from the ad's app details.
        assertEquals("Example App", ((TextView) ra.findViewById(R.id.saas_s_reward_download_name)).getText().toString());
        assertEquals("开发者：Example Developer", ((TextView) ra.findViewById(R.id.saas_s_reward_download_developer)).getText().toString());
        assertEquals("版本号：1.0.0", ((TextView) ra.findViewById(R.id.saas_s_reward_download_version)).getText().toString());
        assertEquals(View.VISIBLE, ra.findViewById(R.id.saas_s_reward_download_icon).getVisibility());
        assertEquals("下载应用", ra.progressButton.getText().toString());
        // Tapping the button fetches the ad's apk, which reaches the server as "GET
        // /creative/app.apk".
        ra.progressButton.performClick();
        waitFor(() -> Await.hit("GET /creative/app.apk"));
        assertTrue(AdServer.hits().toString(), Await.hit("GET /creative/app.apk"));
    }

    @Test
    public void unknownSlotFailsWithTheSlotError() {
        // An unknown slot fails with 22001 and the localized slot-id error text.
        load(999999);
        assertEquals("22001", error.getCode());
        assertEquals(activity.getString(R.string.saas_s_slot_id_error), error.getMsg());
    }

    @Test
    public void emptyBodyOrABidWithNoAdFailsAsUnreadable() {
        // Slots 300008 and 300009 both fail with 22006; error is cleared between them so the
        // second load waits for its own answer, and no ad is handed over.
        load(300008);
        assertEquals("22006", error.getCode());
        error = null;
        load(300009);
        assertNull(loaded);
        assertEquals("22006", error.getCode());
    }
}
