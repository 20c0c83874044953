/*
 * Looks up resource ids by name and type in the host app's package through
 * Resources.getIdentifier. This lets the SDK's layouts, views, strings and drawables be found at
 * run time rather than through a generated R class.
 */
package com.yd.saas.core.util;

import android.content.Context;

import org.xmlpull.v1.XmlPullParser;

/**
 * Finds the SDK's resources by name in the app's package; 0 when there is none.
 */
public class ResourcesUtils {

    public static int getStringId(Context context, String name) {
        return getId(context, name, "string");
    }

    public static int getViewId(Context context, String name) {
        return getId(context, name, "id");
    }

    public static int getLayoutId(Context context, String name) {
        return getId(context, name, "layout");
    }

    public static int getDrawableId(Context context, String name) {
        return getId(context, name, "drawable");
    }

    public static XmlPullParser getXmlPullParser(Context context, String layoutName) {
        // An unknown layout name gives id 0, and getLayout then throws
        // Resources.NotFoundException.
        return context.getResources().getLayout(getLayoutId(context, layoutName));
    }

    private static int getId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
