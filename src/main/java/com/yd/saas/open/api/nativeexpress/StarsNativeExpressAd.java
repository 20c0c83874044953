/*
 * A native express ad that is handed the container given to bindView. The host reports bid results
 * as price strings and checks isValid and getECPM. The listener hears show, click, close and show
 * errors.
 */
package com.yd.saas.open.api.nativeexpress;

import android.view.ViewGroup;

import com.yd.saas.core.bean.StarsAdError;

public interface StarsNativeExpressAd {

    void bindView(ViewGroup container);

    void setNativeExpressAdListener(NativeExpressAdListener listener);

    void bidingWin(String price);

    void bidingLoss(String reason, String price);

    int getECPM();

    boolean isValid();

    void destroy();

    interface NativeExpressAdListener {
        void onNativeExpressAdShow();

        void onNativeExpressAdClick();

        void onNativeExpressAdClose();

        void onNativeExpressAdShowError(StarsAdError error);
    }
}
