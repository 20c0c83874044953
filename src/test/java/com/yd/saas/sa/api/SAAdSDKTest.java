/*
 * Checks SAAdSDK initialisation against AdServer. init is a helper also used by SAAdManagerTest:
 * it calls SAAdSDK.init and pumps the Robolectric main looper until the callback has recorded "ok"
 * or an error code. The test clears the initialised flag and shows that a wrong secret fails with
 * 40002 and leaves the SDK uninitialised. It then shows that the right secret succeeds, posts to
 * the third-party config endpoint and fills suppliersBySlot per slot.
 */
package com.yd.saas.sa.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.yd.saas.core.api.InitCallback;
import com.yd.saas.core.api.PrivacyConfig;
import com.yd.saas.core.bean.StarsAdError;
import com.yd.saas.core.bean.StarsAdsConfig;
import com.yd.saas.sa.adapter.SdkInitializer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class SAAdSDKTest {

    /**
     * Fixes app id 10001 and the given secret; the empty anonymous PrivacyConfig keeps the
     * interface's default answers.
     */
    static StarsAdsConfig config(String secret) {
        return new StarsAdsConfig.Builder().appId(10001).appSecret(secret).privacyConfig(new PrivacyConfig() {
        }).build();
    }

    /**
     * Returns an empty list if neither callback fires within 15 s, so callers' string comparisons
     * fail with "[]".
     */
    static List<String> init(StarsAdsConfig config) {
        final List<String> result = new CopyOnWriteArrayList<>();
        Application app = RuntimeEnvironment.getApplication();
        SAAdSDK.init(app, config, new InitCallback() {
            public void onSuccess() {
                result.add("ok");
            }

            public void onFail(StarsAdError e) {
                result.add(e.getCode());
            }
        });
        long deadline = System.currentTimeMillis() + 15000;
        while (result.isEmpty() && System.currentTimeMillis() < deadline) {
            // Callbacks posted to the main looper run only when it is idled; the sleep lets
            // background work progress between passes.
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return result;
    }

    @Test
    public void initFetchesSuppliersAndAWrongSecretFails() {
        AdServer.start();
        assertEquals("1.3.02", SAAdSDK.getSDKVersion());
        // Without this reset, an SDK initialised by an earlier test could hide the failure path.
        SdkInitializer.setInitialized(false);
        assertEquals("[40002]", init(config("ffeeddccbbaa99887766554433221100")).toString());
        assertTrue(!SAAdSDK.isInit());

        assertEquals("[ok]", init(config("00112233445566778899aabbccddeeff")).toString());
        assertTrue(SAAdSDK.isInit());
        assertTrue(AdServer.hits().toString(), AdServer.hits().contains("POST /sdk_config/v3/third_config"));
        assertEquals("300001", SdkInitializer.suppliersBySlot.get("300001").get(0).slotId);
        assertEquals("10001", SdkInitializer.suppliersBySlot.get("300001").get(0).appId);
        // Slot 300099 is configured with no suppliers; SAAdManagerTest relies on this for its 9905
        // failure.
        assertTrue(SdkInitializer.suppliersBySlot.get("300099").isEmpty());
    }
}
