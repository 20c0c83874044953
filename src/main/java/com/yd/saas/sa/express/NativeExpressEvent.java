/*
 * Express-ad callbacks, added to the base events, for the host container, close notification and
 * express width.
 */
package com.yd.saas.sa.express;

import android.view.ViewGroup;

import com.yd.saas.sa.base.BaseEvent;
import com.yd.saas.sa.bean.AdItem;

/**
 * @Description: 自定义event接口
 */
public interface NativeExpressEvent extends BaseEvent {

    ViewGroup getContainer();

    void didClose(AdItem adItem);

    int getExpressWidth();


}
