/*
 * Two outcomes of SDK setup before a load: go on with the ad request, or fail with a code and
 * message.
 */
package com.yd.saas.sa.ad;

public interface LoadCallback {
    void onReady();
    void onError(String code, String msg);
}
