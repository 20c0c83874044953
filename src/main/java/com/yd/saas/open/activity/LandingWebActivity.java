/*
 * Opens the page named in the "url" extra in a WebView, under the title from the "title" extra,
 * with back and close buttons. JavaScript and DOM storage are turned on before loading. An absent
 * or empty URL leaves the view blank. The WebView is destroyed with the activity, and the null
 * test in onBackPressed covers the time after that.
 */
package com.yd.saas.open.activity;

import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.yd.saas.core.util.ResourcesUtils;
import com.yd.saas.sa.stc.landing.BackClickListener;
import com.yd.saas.sa.stc.landing.BaseLayoutActivity;
import com.yd.saas.sa.stc.landing.CloseClickListener;

/**
 * A web page (extras "title", "url"). Back walks the page's history before it closes.
 */
public class LandingWebActivity extends BaseLayoutActivity {

    public WebView webView;

    @Override
    public String getLayoutName() {
        return "saas_s_landing_web_layout";
    }

    @Override
    public void initViews() {
        webView = findViewById(ResourcesUtils.getViewId(this, "saas_s_landing_web_view"));
        TextView titleView = findViewById(ResourcesUtils.getViewId(this, "saas_s_landing_web_title"));
        findViewById(ResourcesUtils.getViewId(this, "saas_s_landing_web_back")).setOnClickListener(new BackClickListener(this));
        findViewById(ResourcesUtils.getViewId(this, "saas_s_landing_web_close")).setOnClickListener(new CloseClickListener(this));
        String title = getIntent().getStringExtra("title");
        titleView.setText(title);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Setting a plain WebViewClient keeps link navigation inside this WebView, so links do not
        // open in an outside browser.
        webView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra("url");
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        // Walks back through the page history first; only when there is none left does back close
        // the activity.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // After destroy the reference is set to null, so the later checks in onBackPressed see
            // no view.
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
