/*
 * Builds a feedback dialog entirely in code: a rounded white vertical panel holding a title and
 * one tappable row for each reason key in REASONS. Every row does the same thing when tapped: it
 * shows a short thanks toast and dismisses the dialog. showDialog is the entry point that
 * constructs the dialog over the given activity and shows it.
 */
package com.yd.saas.open.widget;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.yd.saas.core.bean.BidBean;
import com.yd.saas.core.util.ResourcesUtils;

/**
 * Ad feedback on the given ad: the user picks a reason, the dialog closes and thanks them.
 */
public class FeedbackDialog extends Dialog {
    /**
     * Resource names are looked up at run time through ResourcesUtils, and their order here is the
     * order in which the rows are shown.
     */
    private static final String[] REASONS = {"saas_s_feedback_not_interested", "saas_s_feedback_repeated",
            "saas_s_feedback_vulgar", "saas_s_feedback_other"};

    public FeedbackDialog(Activity activity) {
        super(activity);
        float density = activity.getResources().getDisplayMetrics().density;
        // This is 16dp converted to pixels, e.g. 48 px at density 3.0. It pads the panel on every
        // side, and half of it pads each row vertically.
        int pad = (int) (16 * density);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(12 * density);
        root.setBackground(bg);
        TextView title = new TextView(activity);
        title.setText(ResourcesUtils.getStringId(activity, "saas_s_feedback_title"));
        title.setTextColor(Color.BLACK);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        root.addView(title);
        for (String reason : REASONS) {
            TextView item = new TextView(activity);
            item.setText(ResourcesUtils.getStringId(activity, reason));
            item.setTextColor(Color.DKGRAY);
            item.setGravity(Gravity.CENTER_VERTICAL);
            item.setPadding(0, pad / 2, 0, pad / 2);
            item.setOnClickListener(v -> {
                Toast.makeText(activity, ResourcesUtils.getStringId(activity, "saas_s_feedback_thanks"),
                        Toast.LENGTH_SHORT).show();
                dismiss();
            });
            root.addView(item);
        }
        setContentView(root);
        // The window's own background is made transparent so that only the rounded drawable shows
        // and its corners stay visible.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    public static void showDialog(Activity activity, BidBean.AdsBean ad) {
        new FeedbackDialog(activity).show();
    }
}
