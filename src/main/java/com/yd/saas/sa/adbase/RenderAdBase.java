/*
 * Abstract render loader base that passes the activity and event to AdLoader and keeps the event
 * typed as RenderEvent.
 */
package com.yd.saas.sa.adbase;

import android.app.Activity;

import com.yd.saas.sa.ensure.AdLoader;
import com.yd.saas.sa.render.RenderEvent;

import java.lang.ref.SoftReference;

public abstract class RenderAdBase extends AdLoader {

    public RenderEvent event;

    public RenderAdBase(SoftReference<Activity> activity, RenderEvent event) {
        super(activity,event);
        this.event = event;
    }

}
