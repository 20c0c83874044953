/*
 * Abstract loader base that only passes the soft-referenced activity and a generic BaseEvent up to
 * AdLoader.
 */
package com.yd.saas.sa.adbase;

import android.app.Activity;

import com.yd.saas.sa.base.BaseEvent;
import com.yd.saas.sa.ensure.AdLoader;

import java.lang.ref.SoftReference;

public abstract class EventAdBase extends AdLoader  {

    public EventAdBase(SoftReference<Activity> activity, BaseEvent event) {
        super(activity,event);
    }

}
