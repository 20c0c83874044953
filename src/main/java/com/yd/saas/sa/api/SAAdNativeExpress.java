/*
 * Contract of an SA native express ad: the caller supplies the container and the express view size
 * before load and show, then reports the bid outcome and destroys it.
 */
package com.yd.saas.sa.api;

import android.view.ViewGroup;

import com.yd.saas.sa.base.SABaseADListener;

public interface SAAdNativeExpress {
    void setADListener(SANativeExpressListener listener);

    void setAdContainer(ViewGroup container);

    void setExpressViewSize(int width, int height);

    void load();

    void show();

    int getECPM();

    void doBiding(boolean isSuccess, int ecpm);

    void destroy();

    interface SANativeExpressListener extends SABaseADListener {
    }
}
