package com.yd.saas.open.widget;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.yd.saas.core.util.ResourcesUtils;

/**
 * Asks before the reward page is left early. The message comes in the "message" extra. Leaving
 * answers RESULT_OK; staying, back or a tap outside answer RESULT_CANCELED.
 */
public class DetainmentDialog extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourcesUtils.getLayoutId(this, "saas_s_detainment_dialog"));
        setResult(RESULT_CANCELED);
        TextView message = findViewById(ResourcesUtils.getViewId(this, "saas_s_detainment_message"));
        message.setText(getIntent().getStringExtra("message"));
        findViewById(ResourcesUtils.getViewId(this, "saas_s_detainment_stay")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(ResourcesUtils.getViewId(this, "saas_s_detainment_leave")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
