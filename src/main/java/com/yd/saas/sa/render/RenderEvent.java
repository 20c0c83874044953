/*
 * Self-render callbacks, added to the base events: container, video listener, bare view, close
 * notification and storing of views and ad beans by template tag.
 */
package com.yd.saas.sa.render;

import android.view.View;
import android.view.ViewGroup;

import com.yd.saas.sa.base.BaseEvent;
import com.yd.saas.sa.base.SAVideoListener;
import com.yd.saas.sa.bean.SARenderAdBean;
import com.yd.saas.sa.bean.AdItem;

/**
 * @Description: 自定义event接口
 */
public interface RenderEvent extends BaseEvent {

    ViewGroup getContainer();

    SAVideoListener getVideoListener();

    View getView();

    void didClose(AdItem adItem);

    void putView(String tag, View view);

    void putAd(String tag, SARenderAdBean ad);
}
