/*
 * Click handler for the landing web page's back control: it steps back through the WebView history
 * and finishes the activity once there is no earlier page.
 */
package com.yd.saas.sa.stc.landing;

import android.view.View;

import com.yd.saas.open.activity.LandingWebActivity;

public class BackClickListener implements View.OnClickListener {

    public final LandingWebActivity activity;

    public BackClickListener(LandingWebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.webView.canGoBack()) {
            activity.webView.goBack();
        } else {
            activity.finish();
        }
    }
}
