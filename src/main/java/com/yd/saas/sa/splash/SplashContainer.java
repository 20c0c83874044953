/*
 * A BaseEvent that also supplies the splash container view and receives skip and close calls for
 * an AdItem.
 */
package com.yd.saas.sa.splash;

import android.view.ViewGroup;

import com.yd.saas.sa.base.BaseEvent;
import com.yd.saas.sa.bean.AdItem;

public interface SplashContainer extends BaseEvent {

    ViewGroup getContainer();

    void didSkip(AdItem item);

    void didClose(AdItem item);

}
