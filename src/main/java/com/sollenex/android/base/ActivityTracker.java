/*
 * Keeps a shared record of the most recently resumed activity and passes activity create and
 * resume events to registered listeners. The lifecycle callbacks write this state and the public
 * methods read it: onActivityResumed replaces the weak reference that getCurrentActivity
 * dereferences, and listeners are called in the order they were added.
 */
package com.sollenex.android.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Activity生命周期回调
 */
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * Created when the class loads, so getInstance never returns null and needs no locking.
     */
    private static ActivityTracker instance = new ActivityTracker();
    /**
     * Held weakly so the tracker does not keep an activity from being collected; it is null until
     * the first resume.
     */
    WeakReference<Activity> currentActivity;
    /**
     * Copy-on-write lets a listener add or remove listeners from inside a callback without
     * disturbing the loop already running.
     */
    private List<ActivityListener> listeners = new CopyOnWriteArrayList<>();

    private ActivityTracker() {
    }

    public static ActivityTracker getInstance() {
        return instance;
    }

    /**
     * Returns null before any resume or after the activity is collected; pause and destroy leave
     * the reference unchanged.
     */
    public Activity getCurrentActivity() {
        if (currentActivity != null) {
            return currentActivity.get();
        }
        return null;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (listeners.size() > 0) {
            for (ActivityListener listener : listeners) {
                listener.onCreated(activity);
            }
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = new WeakReference<>(activity);
        if (listeners.size() > 0) {
            for (ActivityListener listener : listeners) {
                listener.onResumed(activity);
            }
        }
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

    public void addListener(ActivityListener activityListener) {
        // Duplicates are judged by equals, so adding the same listener twice still gives one call
        // per event.
        if (!listeners.contains(activityListener)) {
            listeners.add(activityListener);
        }
    }

    public void removeListener(ActivityListener activityListener) {
        listeners.remove(activityListener);
    }

    public interface ActivityListener {
        void onResumed(Activity activity);

        void onCreated(Activity activity);
    }
}
