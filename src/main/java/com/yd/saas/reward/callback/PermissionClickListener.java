/*
 * Each tap opens LandingWebActivity with the permission URL given at construction and a localized
 * title, so the app's permission page shows in the SDK's web page activity.
 */
package com.yd.saas.reward.callback;

import android.content.Intent;
import android.view.View;

import com.yd.saas.core.util.ResourcesUtils;
import com.yd.saas.open.activity.LandingWebActivity;
import com.yd.saas.open.widget.ad.reward.RewardActivity;

/**
 * Opens the app's permission page from the app card.
 */
public class PermissionClickListener implements View.OnClickListener {
    private final RewardActivity activity;
    private final String url;

    public PermissionClickListener(RewardActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void onClick(View view) {
        Intent in = new Intent(activity, LandingWebActivity.class);
        // The title's string id is looked up by the resource name saas_s_elements_permission at
        // tap time, against the activity's resources.
        in.putExtra("title", activity.getString(ResourcesUtils.getStringId(activity, "saas_s_elements_permission")));
        in.putExtra("url", url);
        activity.startActivity(in);
    }
}
