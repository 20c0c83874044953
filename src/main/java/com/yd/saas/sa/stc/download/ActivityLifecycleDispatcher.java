/*
 * Passes Android activity lifecycle events to a changing set of listeners through one shared
 * instance, which is built the first time getInstance is called. Each callback except
 * save-instance-state maps to an ActivityState value. That value goes, with the activity, to every
 * listener in the list at that moment.
 */
package com.yd.saas.sa.stc.download;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One Application callback registered at init; it passes each activity state change to every
 * listener ads add while they are on screen.
 */
public class ActivityLifecycleDispatcher implements Application.ActivityLifecycleCallbacks {

    public static final class InstanceHolder {
        public static final ActivityLifecycleDispatcher INSTANCE = new ActivityLifecycleDispatcher();
    }

    /**
     * A copy-on-write list means each dispatch loops over a snapshot. A listener removed during
     * dispatch still gets the current event, and one added during dispatch gets only later events.
     */
    public final CopyOnWriteArrayList<ActivityStateListener> listeners = new CopyOnWriteArrayList<>();

    public static ActivityLifecycleDispatcher getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void addListener(ActivityStateListener listener) {
        // Null and an already-added listener (by equals) are ignored, so one listener gets each
        // event at most once.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ActivityStateListener listener) {
        listeners.remove(listener);
    }

    public final void dispatch(ActivityState state, Activity activity) {
        for (ActivityStateListener listener : listeners) {
            listener.onActivityStateChanged(state, activity);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        dispatch(ActivityState.CREATED, activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        dispatch(ActivityState.STARTED, activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        dispatch(ActivityState.RESUMED, activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        dispatch(ActivityState.PAUSED, activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        dispatch(ActivityState.STOPPED, activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        dispatch(ActivityState.DESTROYED, activity);
    }

    /**
     * Listeners switch on the ordinal, so this order is fixed.
     */
    public enum ActivityState {
        CREATED, STARTED, RESUMED, PAUSED, STOPPED, DESTROYED
    }

    public interface ActivityStateListener {
        void onActivityStateChanged(ActivityState state, Activity activity);
    }
}
