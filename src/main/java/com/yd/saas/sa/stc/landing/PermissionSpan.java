/*
 * Clickable text span that opens the ad app's permission page in LandingWebActivity. It passes a
 * localized title and the app's permission url as the "title" and "url" extras, and it draws its
 * text in a fixed reddish color.
 */
package com.yd.saas.sa.stc.landing;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

import com.yd.saas.core.bean.BidBean;
import com.yd.saas.core.util.ResourcesUtils;
import com.yd.saas.open.activity.LandingDownLoadActivity;
import com.yd.saas.open.activity.LandingWebActivity;
import com.yd.saas.open.logging.StarsLog;

public class PermissionSpan extends ClickableSpan {
    public final LandingDownLoadActivity activity;
    public final BidBean.AdsBean.AdAppBean adApp;

    public PermissionSpan(LandingDownLoadActivity activity, BidBean.AdsBean.AdAppBean adApp) {
        this.activity = activity;
        this.adApp = adApp;
    }

    @Override
    public void onClick(@NonNull View widget) {
        StarsLog.d("go to permission page");
        Intent in = new Intent(activity, LandingWebActivity.class);
        // The title is looked up from a string resource by name at the time of the click.
        in.putExtra("title", activity.getString(ResourcesUtils.getStringId(activity, "saas_s_elements_permission")));
        in.putExtra("url", adApp.getPermissionUrl());
        activity.startActivity(in);
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        super.updateDrawState(ds);
        // Setting the color after super replaces the link color that ClickableSpan applies. The
        // underline that super adds stays.
        ds.setColor(Color.parseColor("#F97C7C"));
    }
}
