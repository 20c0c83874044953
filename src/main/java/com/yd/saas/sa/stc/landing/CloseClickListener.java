/*
 * Click handler that closes the landing web activity right away without checking the WebView
 * history.
 */
package com.yd.saas.sa.stc.landing;

import android.view.View;

import com.yd.saas.open.activity.LandingWebActivity;

public class CloseClickListener implements View.OnClickListener {
    public final LandingWebActivity activity;

    public CloseClickListener(LandingWebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
