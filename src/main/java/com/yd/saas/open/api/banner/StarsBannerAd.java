/*
 * A loaded banner ad. The host places getBannerAdView, may set a refresh interval in seconds, and
 * reports bid results as price strings. The listener hears show, click, close and show errors.
 */
package com.yd.saas.open.api.banner;

import android.view.View;

import com.yd.saas.core.bean.StarsAdError;

public interface StarsBannerAd {

    View getBannerAdView();

    void setRefresh(int refreshSeconds);

    void setBannerAdListener(BannerAdListener listener);

    void bidingWin(String price);

    void bidingLoss(String reason, String price);

    int getECPM();

    boolean isValid();

    void destroy();

    interface BannerAdListener {
        void onBannerAdShow();

        void onBannerAdClick();

        void onBannerAdClose();

        void onBannerAdShowError(StarsAdError error);
    }
}
