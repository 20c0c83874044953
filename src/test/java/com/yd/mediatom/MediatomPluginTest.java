/*
 * Robolectric tests that drive the ad plugin through DartDriver scripts. Each script line is a
 * channel call, a wait, a platform view, a tap or a dispose. The returned lines are replies,
 * events pushed to Dart, and activity starts and finishes. run puts an init call and a 1.5 s wait
 * first, so each test starts with an initialized SDK. The tests check that ready, show, click,
 * close and reward events arrive per request id, and that ready reports false after release.
 */
package com.yd.mediatom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import com.yd.saas.sa.api.SAAdSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import dart.DartDriver;

/** The ad plugin on channel "mediatom", run from the start as the driver plays Dart. */
@RunWith(RobolectricTestRunner.class)
public class MediatomPluginTest {
    /**
     * The init call's extra is itself a JSON string nested inside the JSON arguments and carries
     * appSecret. debug is true.
     */
    private static final String INIT = "call mediatom init {\"appId\":\"10001\",\"channelId\":\"xiaohe\","
            + "\"extra\":\"{\\\"appSecret\\\":\\\"00112233445566778899aabbccddeeff\\\"}\",\"debug\":true}";

    private static List<String> run(String... lines) throws Exception {
        // Init and a wait come first, so later calls find the SDK started.
        List<String> script = new ArrayList<>(Arrays.asList(INIT, "wait 1500"));
        script.addAll(Arrays.asList(lines));
        return new DartDriver().run(script);
    }

    /**
     * Builds the line the driver logs when the plugin pushes an event to Dart. For example,
     * event("splash", "s1", "ready") gives dart <- mediatom splash {"event":"ready","reqId":"s1"}.
     */
    private static String event(String kind, String reqId, String event) {
        return "dart <- mediatom " + kind + " {\"event\":\"" + event + "\",\"reqId\":\"" + reqId + "\"}";
    }

    /**
     * more is pasted inside the JSON object, so it must begin with a comma. With an empty more,
     * ad("splash", "s1", "show", "") gives call mediatom splash {"action":"show","reqId":"s1"}.
     */
    private static String ad(String kind, String reqId, String action, String more) {
        return "call mediatom " + kind + " {\"action\":\"" + action + "\",\"reqId\":\"" + reqId + "\"" + more + "}";
    }

    @Test
    public void initAndSplashLoadReadyShowRelease() throws Exception {
        // The first show comes before any load, to check the error reply for a splash that does
        // not exist yet.
        List<String> out = run(
                ad("splash", "s1", "show", ""),
                ad("splash", "s1", "load", ",\"placeId\":\"300001\",\"logo\":\"splash_logo\""), "wait 2000",
                ad("splash", "s1", "ready", ""),
                ad("splash", "s1", "show", ""));
        assertTrue(out.contains("reply init: success \"init finish\""));
        assertTrue(SAAdSDK.isInit());
        assertTrue(out.contains("reply splash: error showSplash, but Splash is null null null"));
        assertTrue(out.contains(event("splash", "s1", "ready")));
        assertTrue(out.contains("reply splash: success true"));
        assertTrue(out.contains(event("splash", "s1", "show")));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The splash is shown in a dialog, so the latest dialog is the one to inspect.
        assertTrue(dialog.isShowing());
        // The logo name passed at load must end up as a visible image with a drawable.
        View logo = dialog.findViewById(R.id_2.app_logo);
        assertTrue(logo.getVisibility() == View.VISIBLE && ((android.widget.ImageView) logo).getDrawable() != null);
        assertTrue(((android.view.ViewGroup) dialog.findViewById(R.id_2.ad_container)).getChildCount() > 0);
        // A second driver run while the dialog is up. release must dismiss it, and a ready after
        // release replies false.
        out = new DartDriver().run(Arrays.asList(ad("splash", "s1", "release", ""), ad("splash", "s1", "ready", "")));
        assertFalse(dialog.isShowing());
        assertTrue(out.contains("reply splash: success false"));
    }

    @Test
    public void bannerShowsInAPlatformViewWithItsEvents() throws Exception {
        // Loads b1 twice, with and without a size, then opens the platform view, disposes it and
        // opens it again, so the taps land on the reopened view.
        List<String> out = run(
                ad("banner", "b1", "load", ",\"placeId\":\"300010\",\"width\":640,\"height\":100"), "wait 2000",
                ad("banner", "b1", "ready", ""), ad("banner", "b1", "load", ",\"placeId\":\"300010\""),
                "view mediatom/ad_view {\"reqId\":\"b1\"}", "dispose", "view mediatom/ad_view {\"reqId\":\"b1\"}",
                "click saas_s_banner_iat_root", "click saas_s_banner_iat_close");
        assertTrue(out.contains(event("banner", "b1", "ready")));
        assertTrue(out.contains("reply banner: success true"));
        // Both loads of b1 reply success, so a repeated load on the same request id is accepted.
        assertEquals(2, Collections.frequency(out, "reply banner: success \"load Banner is finish\""));
        assertTrue(out.contains(event("banner", "b1", "show")));
        // The rendered view tree must contain the banner's title text.
        assertTrue(out.stream().anyMatch(l -> l.contains("TextView #saas_s_banner_iat_title \"Banner image ad\"")));
        assertTrue(out.contains(event("banner", "b1", "click")));
        assertTrue(out.contains(event("banner", "b1", "closed")));
        out = new DartDriver().run(Arrays.asList(ad("banner", "b1", "release", ""), ad("banner", "b1", "ready", ""),
                ad("banner", "b1", "refresh", "")));
        assertTrue(out.contains("reply banner: success \"release Banner is finish\""));
        assertTrue(out.contains("reply banner: success false"));
        // refresh is an action the banner channel answers with notImplemented.
        assertTrue(out.contains("reply banner: notImplemented"));
    }

    @Test
    public void interstitialAndRewardLoadShowAndReportTheirEvents() throws Exception {
        List<String> out = run(
                ad("interstitial", "i1", "show", ""),
                ad("interstitial", "i1", "load", ",\"placeId\":\"300020\""), "wait 2000",
                ad("interstitial", "i1", "ready", ""),
                ad("interstitial", "i1", "show", ""),
                "click saas_s_interstitial_image", "wait 6000", "click saas_s_interstitial_close",
                ad("reward", "r1", "load", ",\"placeId\":\"300030\",\"userId\":\"u1\",\"extra\":\"cd\""), "wait 2000",
                ad("reward", "r1", "ready", ""),
                ad("reward", "r1", "show", ""), "wait 7000", "click saas_s_reward_download_close");
        // A show before any load replies with an error naming the missing YdInterstitial.
        assertTrue(out.contains("reply interstitial: error show Interstitial, but YdInterstitial is null null null"));
        assertTrue(out.contains(event("interstitial", "i1", "ready")));
        assertTrue(out.contains("reply interstitial: success true"));
        assertTrue(out.contains(event("interstitial", "i1", "show")));
        assertTrue(out.contains(event("interstitial", "i1", "click")));
        assertTrue(out.contains(event("interstitial", "i1", "closed")));
        assertTrue(out.contains(event("reward", "r1", "ready")));
        // The reward video plays in its own activity, which the driver reports as started.
        assertTrue(out.contains("started RewardActivity"));
        assertTrue(out.contains(event("reward", "r1", "show")));
        assertTrue(out.contains(event("reward", "r1", "completed")));
        assertTrue(out.contains(event("reward", "r1", "reward")));
        assertTrue(out.contains(event("reward", "r1", "closed")));
        // A second driver run checks that release leaves both request ids reporting not ready.
        out = new DartDriver().run(Arrays.asList(ad("interstitial", "i1", "release", ""), ad("interstitial", "i1", "ready", ""),
                ad("reward", "r1", "release", ""), ad("reward", "r1", "ready", "")));
        assertTrue(out.contains("reply interstitial: success false"));
        assertTrue(out.contains("reply reward: success false"));
    }

    @Test
    public void rewardDetainmentLeaveClosesTheVideoAndStayPlaysItOn() throws Exception {
        // Two reward ads are loaded side by side. r7 is skipped and left through the detainment
        // dialog. r8 is skipped, but the user chooses to stay and it plays on.
        List<String> out = run(
                ad("reward", "r7", "load", ",\"placeId\":\"300030\",\"userId\":\"u7\""),
                ad("reward", "r8", "load", ",\"placeId\":\"300030\",\"userId\":\"u8\""), "wait 2500",
                ad("reward", "r7", "show", ""), "wait 500", "click saas_s_skip_view_area", "click saas_s_detainment_leave",
                ad("reward", "r8", "show", ""), "wait 500", "click saas_s_skip_view_area", "click saas_s_detainment_stay",
                "wait 7000");
        // The lines right after the first dialog finish must be r7's close and then the activity
        // finish, in that order.
        int left = out.indexOf("finished DetainmentDialog");
        // out.toString() is the failure message, so a failed check prints the whole transcript.
        assertTrue(out.toString(), left >= 0 && out.get(left + 1).equals(event("reward", "r7", "closed")));
        assertTrue(out.get(left + 2).equals("finished RewardActivity"));
        // Leaving early must not grant a reward.
        assertFalse(out.contains(event("reward", "r7", "reward")));
        // A later finish of the dialog belongs to r8, after the stay choice.
        assertTrue(out.lastIndexOf("finished DetainmentDialog") > left);
        assertTrue(out.contains(event("reward", "r8", "completed")));
        assertTrue(out.contains(event("reward", "r8", "reward")));
        // Staying plays on to completion and reward, but no close event arrives within the 7 s
        // wait.
        assertFalse(out.contains(event("reward", "r8", "closed")));
    }

    @Test
    public void templateRendersInAPlatformViewAndNoActionIsNotImplemented() throws Exception {
        // The first call has no action field, and the template channel answers it with
        // notImplemented.
        List<String> out = run(
                "call mediatom template {\"reqId\":\"t1\",\"placeId\":\"300050\"}",
                ad("template", "t1", "load", ",\"placeId\":\"300050\",\"width\":600,\"height\":400"), "wait 2000",
                ad("template", "t1", "ready", ""),
                "view mediatom/ad_view {\"reqId\":\"t1\"}",
                ad("template", "t1", "release", ""),
                ad("template", "t1", "ready", ""));
        assertTrue(out.contains("reply template: notImplemented"));
        assertTrue(out.contains(event("template", "t1", "ready")));
        assertTrue(out.contains(event("template", "t1", "show")));
        // The platform view must render the express template's title text.
        assertTrue(out.stream().anyMatch(l -> l.contains("TextView #saas_s_express_ltri_title \"Express LTRI ad\"")));
        assertTrue(out.contains("reply template: success false"));
    }
}
