/*
 * A native ad the host renders itself. The host reads getAdData, and for video ads it places
 * getMediaView and controls playback with pauseVideo and stratVideo. bindView takes the host's
 * container and close view. Video events go to StartsVideoListener and ad events to
 * NativeAdListener.
 */
package com.yd.saas.open.api.nativeexpress;

import android.view.View;
import android.view.ViewGroup;

import com.yd.saas.core.bean.MaterialBean;
import com.yd.saas.core.bean.StarsAdError;
import com.yd.saas.open.api.StartsVideoListener;

public interface StarsNativeAd {

    MaterialBean getAdData();

    boolean isVideo();

    View getMediaView();

    void bindView(ViewGroup container, View closeView);

    void pauseVideo();

    void stratVideo();

    void setVideoListener(StartsVideoListener listener);

    void setNativeAdListener(NativeAdListener listener);

    void bidingWin(String price);

    void bidingLoss(String reason, String price);

    int getECPM();

    boolean isValid();

    void destroy();

    interface NativeAdListener {
        void onNativeAdShow();

        void onNativeAdClick();

        void onNativeAdClose();

        void onNativeAdShowError(StarsAdError error);
    }
}
