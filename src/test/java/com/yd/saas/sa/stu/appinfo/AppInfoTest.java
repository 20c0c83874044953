/*
 * Checks the app section of the request JSON and how a click target picks the ad type. appJson
 * re-initializes the core SDK with the privacy config it is given and drops the cached AppInfo, so
 * each call builds its JSON fresh. Packages installed in the shadow package manager, or a resolver
 * registered for an intent, set up what the code under test finds on the device.
 */
package com.yd.saas.sa.stu.appinfo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.yd.saas.core.StarsCoreSdk;
import com.yd.saas.core.api.PrivacyConfig;
import com.yd.saas.core.bean.SDKInfo;
import com.yd.saas.core.bean.StarsAdsConfig;
import com.yd.saas.s2s.sdk.helper.AdInfoPoJo;
import com.yd.saas.s2s.sdk.util.AdConfigUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * AppInfo.toJson (device scan kept to common apps, or the host's list) and AdConfigUtil.getType.
 */
@RunWith(RobolectricTestRunner.class)
public class AppInfoTest {

    private JSONObject appJson(Application app, PrivacyConfig privacy) {
        // Each call re-initializes with its own privacy config, so the second appJson call sees
        // the host's app list.
        StarsCoreSdk.getInstance().init(app, new SDKInfo("1.3.02", 1302),
                new StarsAdsConfig.Builder().appId(10001).appSecret("00").privacyConfig(privacy).build());
        // Clearing the instance makes getInstance build a new AppInfo, so the result reflects the
        // config just given.
        AppInfo.instance = null;
        return AppInfo.getInstance().toJson();
    }

    @Test
    public void toJsonListsCommonAppsOrHostList() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (String pkg : new String[]{"com.tencent.mm", "org.other.app", "com.taobao.taobao"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        JSONObject json = appJson(app, new PrivacyConfig() {
        });
        assertEquals(app.getPackageName(), json.getString("bundle_id"));
        // Of the three installed packages, org.other.app is left out, and the host's own package
        // is included.
        assertEquals("[\"com.taobao.taobao\",\"com.tencent.mm\",\"" + app.getPackageName() + "\"]",
                json.getJSONArray("installed").toString());
        // No installed_id key is written.
        assertEquals(false, json.has("installed_id"));

        json = appJson(app, new PrivacyConfig() {
            @Override
            public String[] getAppList() {
                return new String[]{"a.b"};
            }
        });
        assertEquals("[\"a.b\"]", json.getJSONArray("installed").toString());
    }

    @Test
    public void adConfigTypeFollowsClickTarget() {
        Application app = RuntimeEnvironment.getApplication();
        AdInfoPoJo ad = new AdInfoPoJo();
        // With a null context and no click value, the type is 1 and cbr records "empty".
        assertEquals(1, AdConfigUtil.getType(null, ad));
        assertEquals("empty", ad.cbr);
        ad.click_value = "https://cdn.example/creative/app.html";
        // A web URL stays type 1 with cbr "web".
        assertEquals(1, AdConfigUtil.getType(app, ad));
        assertEquals("web", ad.cbr);
        ad.click_value = "demoapp://open";
        // A custom scheme nothing can open stays type 1 with cbr "not_installed".
        assertEquals(1, AdConfigUtil.getType(app, ad));
        assertEquals("not_installed", ad.cbr);
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = "demo.app";
        info.activityInfo.name = "demo.app.Main";
        // Once an activity resolves ACTION_VIEW for that URI, the same ad becomes type 2 with cbr
        // "deeplink".
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("demoapp://open")), info);
        assertEquals(2, AdConfigUtil.getType(app, ad));
        assertEquals("deeplink", ad.cbr);
    }
}
