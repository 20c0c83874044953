/*
 * Receives the dialog's render-error and close callbacks and passes them to the ad's listener. On
 * close it logs and sends a statistics event, then tears the ad down.
 */
package com.yd.saas.sa.stc.banner;

import android.app.Activity;

import com.yd.saas.core.bean.BuriedDataBuilder;
import com.yd.saas.core.bean.StarsAdError;
import com.yd.saas.core.statistics.StatisticsImpl;
import com.yd.saas.core.util.ResourcesUtils;
import com.yd.saas.open.logging.StarsLog;
import com.yd.saas.interstitial.InterstitialDialog;

public class InterstitialEventListener implements InterstitialDialog.InterstitialCallback {
    public final Activity activity;
    public final InterstitialAdImpl adImpl;

    public InterstitialEventListener(InterstitialAdImpl adImpl, Activity activity) {
        this.adImpl = adImpl;
        this.activity = activity;
    }

    @Override
    public void onRenderError() {
        StarsLog.d(adImpl.slotId, "ad error");
        if (adImpl.listener != null) {
            // Only reports the render error; the ad is not destroyed here.
            adImpl.listener.onInterstitialAdShowError(new StarsAdError("21004",
                    activity.getString(ResourcesUtils.getStringId(activity, "saas_s_render_error"))));
        }
    }

    @Override
    public void onClose() {
        if (adImpl.listener != null) {
            // The listener is notified before destroy because destroy sets it to null.
            adImpl.listener.onInterstitialAdClose();
        }

        StarsLog.d(adImpl.slotId, "interstitial ad close");
        // Sent before destroy because destroy clears uuid, which the event carries.
        StatisticsImpl.getInstance().sendBuriedData("interstitial_do_close_action",
                new BuriedDataBuilder(adImpl.mid, adImpl.slotId, adImpl.uuid));
        adImpl.destroy();
    }
}
