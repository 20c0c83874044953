/*
 * Abstract splash loader base that passes the activity and event to AdLoader and keeps the event
 * typed as SplashContainer. It reads the event's container view once, at construction, and caches
 * it for subclasses.
 */
package com.yd.saas.sa.adbase;

import android.app.Activity;
import android.view.ViewGroup;

import com.yd.saas.sa.ensure.AdLoader;
import com.yd.saas.sa.splash.SplashContainer;
import com.yd.saas.sa.util.SdkUtils;

import java.lang.ref.SoftReference;

public abstract class SplashAdBase extends AdLoader  {

    public SplashContainer event;
    public ViewGroup container;

    public SplashAdBase(SoftReference<Activity> activity, SplashContainer event) {
        super(activity,event);
        this.event = event;
        // A null event or a getContainer call that throws leaves container null; the error is
        // logged, not rethrown.
        if (this.event != null) {
            try {
                container = this.event.getContainer();
            } catch (Throwable throwable) {
                SdkUtils.logThrowable(throwable);
            }
        }
    }
}
