/*
 * Base activity that inflates a layout chosen by resource name from the subclass and then lets the
 * subclass set up its views.
 */
package com.yd.saas.sa.stc.landing;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.yd.saas.core.util.ResourcesUtils;

public abstract class BaseLayoutActivity extends Activity {

    public Context context;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context is assigned before the layout and initViews, so subclasses may use it in either.
        context = BaseLayoutActivity.this;
        // initViews runs only after the content view is set, so view lookups inside it find the
        // inflated layout.
        setContentView(ResourcesUtils.getLayoutId(this, getLayoutName()));
        initViews();
    }

    public abstract String getLayoutName();

    public abstract void initViews();
}
