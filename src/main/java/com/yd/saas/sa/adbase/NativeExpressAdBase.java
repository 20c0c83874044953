/*
 * Abstract native express loader base that passes the activity and event to AdLoader and keeps the
 * event typed as NativeExpressEvent.
 */
package com.yd.saas.sa.adbase;

import android.app.Activity;

import com.yd.saas.sa.ensure.AdLoader;
import com.yd.saas.sa.express.NativeExpressEvent;

import java.lang.ref.SoftReference;

public abstract class NativeExpressAdBase extends AdLoader  {

    public NativeExpressEvent event;

    public NativeExpressAdBase(SoftReference<Activity> activity, NativeExpressEvent event) {
        super(activity,event);
        this.event = event;
    }

}
