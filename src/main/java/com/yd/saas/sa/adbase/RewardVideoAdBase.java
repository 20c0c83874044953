/*
 * Abstract reward video loader base that passes the activity and event to AdLoader and keeps the
 * event typed as RewardVideoEvent.
 */
package com.yd.saas.sa.adbase;

import android.app.Activity;

import com.yd.saas.sa.ensure.AdLoader;
import com.yd.saas.sa.reward.RewardVideoEvent;

import java.lang.ref.SoftReference;

public abstract class RewardVideoAdBase extends AdLoader  {

    public RewardVideoEvent event;

    public RewardVideoAdBase(SoftReference<Activity> activity, RewardVideoEvent event) {
        super(activity,event);
        this.event = event;
    }
}
