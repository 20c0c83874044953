/*
 * Shows a splash ad inside a full-screen, non-cancelable dialog and reports its life cycle as
 * event names through caller callbacks. loadSpread builds the dialog and ad container, sets the
 * optional logo and starts loading. The listener then keeps the ready flag and sends "ready",
 * "show", "click" or "closed", or a failure text. show opens the dialog and puts the ad into that
 * container, and destroy releases both.
 */
package com.yd.mediatom;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.yd.saas.common.util.feature.Consumer;
import com.yd.saas.core.bean.StarsAdError;
import com.yd.saas.sa.api.SAAdManager;
import com.yd.saas.sa.api.SAAdSplash;

/**
 * A splash ad in a full-screen dialog: the ad in ad_container, the app's logo (the drawable that
 * `logo` names) in app_logo below it. Events go out by name: ready, show, click, closed.
 */
public class SpreadManager {
    private final String placeId;
    private final String logo;
    private Dialog dialog;
    private ViewGroup container;
    private SAAdSplash splash;
    /**
     * True from onAdLoaded until show, a load failure or destroy.
     */
    private boolean ready;

    public SpreadManager(String placeId, String logo) {
        this.placeId = placeId;
        this.logo = logo;
    }

    public void loadSpread(Activity activity, Consumer<String> onEvent, Consumer<String> onFail) {
        dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View root = activity.getLayoutInflater().inflate(R.layout.dailog_splash, null);
        dialog.setContentView(root);
        dialog.setCancelable(false);
        container = root.findViewById(R.id_2.ad_container);
        // getIdentifier gives 0 for an unknown drawable name, and a null name skips the lookup, so
        // in either case the logo area is hidden.
        int logoId = logo == null ? 0 : activity.getResources().getIdentifier(logo, "drawable", activity.getPackageName());
        if (logoId != 0) {
            ((ImageView) root.findViewById(R.id_2.app_logo)).setImageResource(logoId);
        } else {
            root.findViewById(R.id_2.app_info_container).setVisibility(View.GONE);
        }
        splash = SAAdManager.createSplashAd(activity, container, placeId);
        splash.setADListener(new SAAdSplash.SASplashListener() {
            @Override
            public void onAdLoaded() {
                ready = true;
                onEvent.accept("ready");
            }

            @Override
            public void onAdFailed(StarsAdError error) {
                ready = false;
                dialog.dismiss();
                // E.g. code 9905 with message "None AD: ad is empty" gives "9905: None AD: ad is
                // empty".
                onFail.accept(error.getCode() + ": " + error.getMsg());
            }

            @Override
            public void onAdClick() {
                onEvent.accept("click");
            }

            @Override
            public void onAdExposure() {
                onEvent.accept("show");
            }

            @Override
            public void onAdClose() {
                dialog.dismiss();
                onEvent.accept("closed");
            }

            @Override
            public void onAdSkip() {
                // A skip is reported as a close: the dialog is dismissed and "closed" is sent.
                onAdClose();
            }
        });
        splash.load();
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Needs loadSpread first, because that call creates the dialog, splash and container used
     * here.
     */
    public void show(Activity activity) {
        ready = false;
        dialog.show();
        splash.show(activity, container);
    }

    public void destroy() {
        ready = false;
        // These null checks let destroy run even before loadSpread.
        if (splash != null) {
            splash.destroy();
        }
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
