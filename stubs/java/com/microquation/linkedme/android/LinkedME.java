// Stand-in for the LinkedME deep-link service (an outside SDK and server that can't be had here):
// the members the app calls. Links live in this process: a short link made by LMUniversalObject is
// kept with its properties, and when an activity is resumed with such a link as its intent data, the
// handle activity is started with the properties under "lmLinkProperties", as long as privacy
// consent has been given.
package com.microquation.linkedme.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.microquation.linkedme.android.util.LinkProperties;

import java.util.HashMap;
import java.util.Map;

public class LinkedME implements Application.ActivityLifecycleCallbacks {
    public static final String LINK_HOST = "link.example";
    private static LinkedME instance;

    private final Map<String, LinkProperties> links = new HashMap<>();
    private Application application;
    private boolean privacyStatus;
    private String handleActivity;

    private LinkedME() {
    }

    /** One instance a process (a new Application means a new process). */
    public static synchronized LinkedME getInstance(Context context, String key) {
        Application application = (Application) context.getApplicationContext();
        if (instance == null || instance.application != application) {
            instance = new LinkedME();
            instance.application = application;
            application.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    public static LinkedME getInstance() {
        return instance;
    }

    // The stand-in opens a link as soon as an activity with it is resumed, whatever this says.
    public void setImmediate(boolean immediate) {
    }

    public void setPrivacyStatus(boolean privacyStatus) {
        this.privacyStatus = privacyStatus;
    }

    public boolean getPrivacyStatus() {
        return privacyStatus;
    }

    public void setHandleActivity(String handleActivity) {
        this.handleActivity = handleActivity;
    }

    // The stand-in collects none of these.
    public void disableWifiBssid() {
    }

    public void disableLC() {
    }

    public void disableAppList() {
    }

    public void disableSdCard() {
    }

    /** Keeps a link's properties and gives its short URL, made from them. */
    public synchronized String keepLink(LinkProperties properties) {
        String code = Integer.toString(properties.toString().hashCode() & 0x7fffffff, 36);
        links.put(code, properties);
        return "https://" + LINK_HOST + "/" + code;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Uri data = activity.getIntent().getData();
        if (data == null || !LINK_HOST.equals(data.getHost()) || !privacyStatus || handleActivity == null) {
            return;
        }
        LinkProperties properties;
        synchronized (this) {
            properties = links.get(data.getLastPathSegment());
        }
        if (properties == null) {
            return;
        }
        // Handled once: a later resume of the same activity does not open the link again.
        activity.getIntent().setData(null);
        activity.startActivity(new Intent().setClassName(activity, handleActivity)
                .putExtra("lmLinkProperties", properties));
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
