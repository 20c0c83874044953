/*
 * Checks a share-link round trip over two driver runs. The first run asks the linkedme channel for
 * a link before and after privacy consent, and expects error -118 and then a success holding an
 * https link. The second run consents, sends an unknown link and then the made link. It expects
 * LinkedMEMiddleActivity to start exactly once and Dart to receive the album deeplink.
 */
package fm.qingting.xiaohe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import dart.DartDriver;

/** A share link made through the app's channel and opened again (alone in its class: LinkedMEHelper binds the first engine). */
@RunWith(RobolectricTestRunner.class)
public class ShareLinkTest {

    private static List<String> run(String... lines) throws Exception {
        return new DartDriver().run(Arrays.asList(lines));
    }

    @Test
    public void shareLinkNeedsConsentAndOpensBackToDart() throws Exception {
        String create = "call com.xiaohe.app/linkedme createShareLink {\"deeplink\":\"xiaohe://album/1\",\"type\":\"album\"}";
        List<String> out = run(create, "call com.xiaohe.app/common setPrivacyStatus", create);
        assertTrue(String.join("\n", out).contains("reply createShareLink: error -118"));
        // The group captures the https URL inside the reply's JSON array, up to its closing quote.
        // The second run reuses that URL.
        Matcher link = Pattern.compile("reply createShareLink: success \\[\"(https:[^\"]+)\"\\]").matcher(String.join("\n", out));
        assertTrue(link.find());
        out = run("call com.xiaohe.app/common setPrivacyStatus",
                "intent {\"data\":\"https://link.example/unknown\"}",
                "intent {\"data\":\"" + link.group(1) + "\"}");
        String opened = String.join("\n", out);
        assertTrue(opened.contains("started LinkedMEMiddleActivity"));
        // Equal first and last positions mean the middle activity started only once across both
        // intents.
        assertEquals(opened.indexOf("started LinkedMEMiddleActivity"), opened.lastIndexOf("started LinkedMEMiddleActivity"));
        assertTrue(opened.contains("dart <- com.xiaohe.app/deeplink onDeepLink \"xiaohe://album/1\""));
    }

}
