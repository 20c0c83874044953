/*
 * Ends a splash load once CreativeDownloader finishes with the creative. On success it marks the
 * ad valid, records the style and reports the ad loaded. On failure it sets the style to 1000,
 * bumps the ad's error count and reports code 20005.
 */
package com.yd.saas.sa.stc.banner;

import com.yd.saas.core.bean.StarsAdError;
import com.yd.saas.core.db.impl.DataHelperFactory;
import com.yd.saas.core.util.ResourcesUtils;
import com.yd.saas.open.api.StarsAdManage;
import com.yd.saas.open.logging.StarsLog;
import com.yd.saas.sa.stc.download.CreativeDownloader;
import com.yd.saas.sa.stc.download.EventTracker;

public class SplashLoadCallback implements CreativeDownloader.ResultCallback {
    public final SplashAdImpl splashAd;
    public final StarsAdManage.StarsSplashListener listener;

    public SplashLoadCallback(SplashAdImpl splashAd, StarsAdManage.StarsSplashListener splashListener) {
        this.splashAd = splashAd;
        listener = splashListener;
    }

    @Override
    public void onResult(int adStyle) {
        StarsLog.i(splashAd.slotId, "splash ad load success");
        // valid is set before the listener runs, so a showAd or isValid call made from
        // onSplashLoadSuccess already sees it as true.
        SplashAdImpl.setValid(splashAd, true);
        splashAd.adStyle = adStyle;
        EventTracker.randomizeVersionIndex();
        listener.onSplashLoadSuccess(splashAd);
    }

    @Override
    public void onFailure() {
        StarsLog.w(splashAd.slotId, "splash ad download fail");
        splashAd.adStyle = 1000;
        DataHelperFactory.getInstance().updateAdErrorCountById(splashAd.adId);
        // The message text comes from splashAd.activity, which showAd may have replaced since
        // loadAd stored it.
        listener.onSplashLoadFail(new StarsAdError("20005", splashAd.activity.getString(ResourcesUtils.getStringId(splashAd.activity, "saas_s_download_error"))));
    }
}
