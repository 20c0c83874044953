/*
 * Base for self-rendered ads, with adType RENDER, built on AdSupplierManager. Besides a single
 * bare view and video listener, it keeps views and ad beans keyed by template tag. currentTag
 * chooses which of them are current. putView and putAd fill the maps and update the current entry
 * when their tag is the selected one. selectView switches to another tag. reset clears the
 * selection and both maps, and it runs in the constructor, in destroy and before each load, so
 * tagged entries never outlive one load.
 */
package com.yd.saas.sa.render;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.yd.saas.core.logging.Timber;
import com.yd.saas.sa.api.SAAdRender;
import com.yd.saas.sa.base.SAVideoListener;
import com.yd.saas.sa.bean.SARenderAdBean;
import com.yd.saas.sa.ensure.AdSupplierManager;
import com.yd.saas.sa.bean.AdItem;
import com.yd.saas.sa.bean.AdType;

import java.util.HashMap;
import java.util.Map;

/**
 * @Description: 自渲染 实现基层
 */
public class RenderAdImpl extends AdSupplierManager implements RenderEvent {

    public SAAdRender.SARenderListener listener;
    public ViewGroup container;
    /**
     * Returned by getView. The tagged views do not change it.
     */
    public View bareView;

    // 多模板能力
    public String currentTag;
    public SARenderAdBean currentAd;
    public View currentView;
    /**
     * Tag-to-view and tag-to-ad stores. A later put for the same tag replaces the earlier entry.
     */
    public final Map<String, View> viewsByTag = new HashMap<>();
    public final Map<String, SARenderAdBean> adsByTag = new HashMap<>();

    @Override
    public ViewGroup getContainer() { return container; }

    @Override
    public SAVideoListener getVideoListener() { return videoListener; }

    public SAVideoListener videoListener;

    @Override
    public View getView() {
        return bareView;
    }

    @Override
    public void didClose(AdItem adItem) {
        dispatchEvent("aDidClosed", adItem);
        if (listener != null) { listener.onAdClose(); }
    }

    @Override
    public void selectView(String tag) {
        this.currentTag = tag;
        if (!TextUtils.isEmpty(currentTag)) {
            if (viewsByTag.containsKey(currentTag)) currentView = viewsByTag.get(currentTag);
            if (adsByTag.containsKey(currentTag)) currentAd = adsByTag.get(currentTag);
        }
    }

    @Override
    public void putView(String tag, View view) {
        // Empty tags and null views are dropped.
        if (!TextUtils.isEmpty(tag) && view != null) {
            viewsByTag.put(tag, view);
            if (tag.equals(currentTag)) currentView = view;
        }
    }

    @Override
    public void putAd(String tag, SARenderAdBean ad) {
        // A null ad is stored, and selecting its tag later sets currentAd to null.
        if (!TextUtils.isEmpty(tag)) {
            adsByTag.put(tag, ad);
            if (tag.equals(currentTag)) currentAd = ad;
        }
    }

    public RenderAdImpl(Activity activity, String slotId) {
        super(activity, slotId);
        adType = AdType.RENDER;
        reset();
    }

    public final void reset() {
        currentTag = null;
        currentView = null;
        currentAd = null;
        viewsByTag.clear();
        adsByTag.clear();
    }

    /**
     * Parent teardown runs first, then the tagged state is cleared.
     */
    @Override
    public void destroy() {
        super.destroy();
        reset();
    }

    /**
     * Dispatches only four codes. A Throwable stops the rest and is logged.
     */
    @Override
    public void reportEvents() {
        try {
            dispatchEvent("a0",this);
            dispatchEvent("a5",this);
            dispatchEvent("a7",this);
            dispatchEvent("a8",this);
        } catch (Throwable e) {
            Timber.e(e);
        }
    }

    @Override
    public void load() {
        // Clears the previous load's tags before the parent starts a new load.
        reset();
        super.load();
    }
}
