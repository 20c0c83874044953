package com.yd.saas.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Classifies a click target: 2 "deeplink" for a link an installed app opens, 1 "web" for an
 * http(s) page, 1 "empty" for none, 1 "not_installed" for a link no app opens.
 */
public class TypeUtil {

    public static TypeBean getType(Context context, String clickValue) {
        if (TextUtils.isEmpty(clickValue)) {
            return new TypeBean(1, "empty");
        }
        Uri uri = Uri.parse(clickValue);
        String scheme = uri.getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            return new TypeBean(1, "web");
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            return new TypeBean(2, "deeplink");
        }
        return new TypeBean(1, "not_installed");
    }

    public static class TypeBean {
        private final int type;
        private final String value;

        public TypeBean(int type, String value) {
            this.type = type;
            this.value = value;
        }

        public int getType() {
            return type;
        }

        public String getValue() {
            return value;
        }
    }
}
