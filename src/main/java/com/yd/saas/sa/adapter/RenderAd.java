/*
 * Exposes a self-rendered ad through SAAdRender by forwarding calls to a RenderAdImpl. Callers
 * pass listeners, a container and their own view through setters that write the delegate's fields.
 * They read back the ad material, media view and eCPM the delegate holds.
 */
package com.yd.saas.sa.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.yd.saas.sa.api.SAAdRender;
import com.yd.saas.sa.base.SAVideoListener;
import com.yd.saas.sa.bean.SARenderAdBean;
import com.yd.saas.sa.render.RenderAdImpl;

public class RenderAd implements SAAdRender{

    public final RenderAdImpl delegate;

    public RenderAd(Activity activity, String slot_id) {
        delegate = new RenderAdImpl(activity, slot_id);
    }

    @Override
    public void load() {
        delegate.load();
    }

    @Override
    public SARenderAdBean getAdMaterial() {
        // Returns the ad material the delegate holds at call time.
        return delegate.currentAd;
    }

    @Override
    public void setADListener(SARenderListener listener) {
        delegate.listener = listener;
        // One listener object is stored in both delegate listener fields.
        delegate.adListener = listener;
    }

    @Override
    public void setVideoListener(SAVideoListener listener) {
        delegate.videoListener = listener;
    }

    @Override
    public View getMediaView() {
        if(delegate.currentView != null) {
            return delegate.currentView;
        }
        return null;
    }

    @Override
    public void bindView(ViewGroup container, View bareView) {
        delegate.container = container;
        // Both views are only stored here and are not attached; the delegate decides how they are
        // used.
        delegate.bareView = bareView;
    }

    /**
     * 是否是视频
     */
    @Override
    public boolean isVideo() {
        // Video is inferred only from a media view being present: any non-null currentView makes
        // this true.
        return delegate.currentView != null;
    }

    @Override
    public int getECPM() {
        return delegate.ecpm;
    }

    @Override
    public void destroy() {
        delegate.destroy();
    }

    @Override
    public void doBiding(boolean isSuccess, int ecpm) {
        delegate.doBiding(isSuccess, ecpm);
    }

    @Override
    public void show() {
        delegate.show();
    }
}
