/*
 * Abstract interstitial loader base that hands the activity and event to AdLoader and keeps the
 * event typed as InterstitialEvent for subclasses.
 */
package com.yd.saas.sa.adbase;

import android.app.Activity;

import com.yd.saas.sa.ensure.AdLoader;
import com.yd.saas.sa.interstitial.InterstitialEvent;

import java.lang.ref.SoftReference;

public abstract class InterstitialAdBase extends AdLoader {

    public InterstitialEvent event;

    public InterstitialAdBase(SoftReference<Activity> activity, InterstitialEvent event) {
        super(activity,event);
        this.event = event;
    }

}
