/*
 * Runs the app's own platform channels end to end and checks what comes back. Four of the five
 * tests feed script lines to a new DartDriver. The driver launches MainActivity, plays the Dart
 * side and returns every line it printed: the echoed commands, the replies and the calls made to
 * Dart. The test then searches that transcript. Robolectric shadows set the operator name, data
 * network type, brand and manufacturer before a run, so the channels answer from those values. The
 * last test does not use the driver; it only checks that the metrics and text factories build
 * non-null objects.
 */
package fm.qingting.xiaohe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.microquation.linkedme.android.LinkedME;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.util.Arrays;
import java.util.List;

import dart.DartDriver;

/** The app's own channels, run from the start as the driver plays Dart. */
@RunWith(RobolectricTestRunner.class)
public class AppChannelsTest {

    /**
     * Each call builds a new DartDriver, so each run launches its own MainActivity and gets its
     * own transcript. The ad-server started inside the driver is shared, because AdServer.start
     * returns the one already running.
     */
    private static List<String> run(String... lines) throws Exception {
        return new DartDriver().run(Arrays.asList(lines));
    }

    /**
     * The application's TelephonyManager. The tests set its shadow before a run, so the
     * device-info channels read the chosen operator name and network type.
     */
    private static TelephonyManager telephony() {
        return (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
    }

    @Test
    public void pushDeeplinkWaitsForMainPageThenGoesOnceAndAtOnceAfter() throws Exception {
        // Deeplink 7 arrives before consent and before the main page shows, so it must be held.
        // The second onMainPageShow checks that the held link is not sent again. Deeplink 8
        // arrives after the page is up, so it must go to Dart at once.
        List<String> out = run(
                "intent {\"extras\":{\"deeplink\":\"xiaohe://push/7\"}}",
                "call com.xiaohe.app/common setPrivacyStatus",
                "call com.xiaohe.app/common onMainPageShow",
                "call com.xiaohe.app/common onMainPageShow",
                "intent {\"extras\":{\"deeplink\":\"xiaohe://push/8\"}}");
        // setPrivacyStatus, sent with no arguments, must leave LinkedME's privacy flag on.
        assertTrue(LinkedME.getInstance().getPrivacyStatus());
        String pushed = String.join("\n", out);
        // Equal first and last positions allow at most one delivery of link 7. The next assertion
        // needs that line after the first "> call ... onMainPageShow" echo, which also proves it
        // is present, since indexOf gives -1 when a line is absent.
        assertEquals(pushed.indexOf("dart <- com.xiaohe.app/gt_push_channel deeplink \"xiaohe://push/7\""),
                pushed.lastIndexOf("dart <- com.xiaohe.app/gt_push_channel deeplink \"xiaohe://push/7\""));
        assertTrue(pushed.indexOf("> call com.xiaohe.app/common onMainPageShow") < pushed.indexOf("deeplink \"xiaohe://push/7\""));
        // Link 8 must be the very last line printed, so it went to Dart during its own intent
        // command.
        assertTrue(out.get(out.size() - 1).equals("dart <- com.xiaohe.app/gt_push_channel deeplink \"xiaohe://push/8\""));
    }

    @Test
    public void deviceInfoExtAnswersEachMethod() throws Exception {
        // The expected reply maps "China Unicom" to "unicom" and NETWORK_TYPE_NR to "5g".
        shadowOf(telephony()).setNetworkOperatorName("China Unicom");
        shadowOf(telephony()).setDataNetworkType(TelephonyManager.NETWORK_TYPE_NR);
        ShadowBuild.setBrand("HONOR");
        List<String> out = run(
                "call com.xiaohe.app/device_info_ext getCarrierAndNet",
                "call com.xiaohe.app/device_info_ext getMemoryAndDisk",
                "call com.xiaohe.app/device_info_ext getPkgName",
                "call com.xiaohe.app/device_info_ext getAppVersionName",
                "call com.xiaohe.app/device_info_ext getAndroidId",
                "call com.xiaohe.app/device_info_ext getPhoneBrand",
                "call com.xiaohe.app/device_info_ext getBattery");
        // The reply map's key order is not fixed, so both orders of its two keys are accepted.
        assertTrue(out.contains("reply getCarrierAndNet: success {\"carrier\":\"unicom\",\"radioTech\":\"5g\"}")
                || out.contains("reply getCarrierAndNet: success {\"radioTech\":\"5g\",\"carrier\":\"unicom\"}"));
        // (?s) lets .* cross the newlines of the joined transcript. Only memoryTotal, as a quoted
        // string of digits, is checked.
        assertTrue(String.join("\n", out).matches("(?s).*reply getMemoryAndDisk: success \\{.*\"memoryTotal\":\"\\d+\".*"));
        assertTrue(out.contains("reply getPkgName: success \"fm.qingting.xiaohe\""));
        assertTrue(out.contains("reply getAppVersionName: success \"1.2.3\""));
        // The Android id's value is not checked, only that a success reply starting with a quote
        // is printed.
        assertTrue(String.join("\n", out).contains("reply getAndroidId: success \""));
        assertTrue(out.contains("reply getPhoneBrand: success \"HONOR\""));
        assertTrue(out.contains("reply getBattery: notImplemented"));
    }

    @Test
    public void carrierNameMapsKnownOperatorsAndKeepsOthers() throws Exception {
        // Known operator names map to Chinese carrier names, an unknown one such as "Vodafone"
        // comes back unchanged, and an empty name gives "未知".
        String[][] cases = {{"CMCC", "中国移动"}, {"China Telecom", "中国电信"}, {"Vodafone", "Vodafone"}, {"", "未知"}};
        for (String[] c : cases) {
            shadowOf(telephony()).setNetworkOperatorName(c[0]);
            List<String> out = run("call com.xiaohe.app/device_info getCarrierName");
            // The operator name is the assertion message, so a failure shows which case broke.
            assertTrue(c[0], out.contains("reply getCarrierName: success \"" + c[1] + "\""));
        }
    }

    @Test
    public void pushTypeFollowsTheMaker() throws Exception {
        // Manufacturer and brand are both set to the same value, so each case holds whichever of
        // the two the channel reads. A maker not in the list, here "Google", must get "getui".
        String[][] cases = {{"HONOR", "honor"}, {"HUAWEI", "huawei"}, {"OPPO", "oppo"}, {"Xiaomi", "xiaomi"},
                {"vivo", "vivo"}, {"Google", "getui"}};
        for (String[] c : cases) {
            ShadowBuild.setManufacturer(c[0]);
            ShadowBuild.setBrand(c[0]);
            List<String> out = run("call com.xiaohe.app/push_type getManufacturerPushType");
            assertTrue(c[0], out.contains("reply getManufacturerPushType: success \"" + c[1] + "\""));
        }
    }

    @Test
    public void metricsAndTextFactoriesGiveWorkingBuilders() {
        // Only that each builder chain yields something non-null is checked.
        // TrackChangeEventFactory takes its argument in newBuilder rather than in a setter.
        assertNotNull(app.metrics.NetworkEventFactory.newBuilder().setNetworkType(2).build());
        assertNotNull(app.metrics.PlaybackErrorEventFactory.newBuilder().setException(new Exception("e")).setErrorCode(1).build());
        assertNotNull(app.metrics.PlaybackMetricsFactory.newBuilder().setPlayerName("x").build());
        assertNotNull(app.metrics.PlaybackStateEventFactory.newBuilder().setState(3).build());
        assertNotNull(app.metrics.TrackChangeEventFactory.newBuilder(0).build());
        assertFalse(app.text.TextParamsFactory.newParamsBuilder(new android.text.TextPaint()).build().getTextPaint() == null);
    }
}
