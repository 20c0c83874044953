package com.yd.mediatom;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import io.flutter.plugin.platform.PlatformView;

import java.util.Map;

public class NativeAndroidView implements PlatformView {

    private String reqId;
    private final FrameLayout frameLayout;

    @SuppressWarnings("unchecked")
    public NativeAndroidView(Context context, int id, Object params) {
        frameLayout = new FrameLayout(context);

        if (params instanceof Map) {
           // The view is looked up only once, here. If it is not cached yet, this container stays
           // empty for its whole life.
           reqId = ((Map<String, String>) params).get("reqId");
           if (!TextUtils.isEmpty(reqId)) {
               View adView = MediatomViewTempUtil.getInstance().getAdView(reqId);
               if (adView != null) {
                   frameLayout.removeAllViews();
                   // A View can have only one parent, so one reqId's view can sit in only one
                   // NativeAndroidView at a time.
                   frameLayout.addView(adView);
               }
           }
        }
    }

    @Override
    public View getView() {
        return frameLayout;
    }

    /**
     * The cached view leaves this container, so a later platform view for the reqId can show it; it
     * stays cached until the ad is released through the plugin.
     */
    @Override
    public void dispose() {
        frameLayout.removeAllViews();
    }
}
