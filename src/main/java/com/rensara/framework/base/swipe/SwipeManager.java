/*
 * A process-wide singleton that tracks activities for swipe-to-go-back. registerLifecycle hooks
 * the Application callbacks: creating or resuming an activity moves it to the head of a weakly
 * held stack, and destroying it drops both its ActivitySwiper and its stack entry. attach creates
 * or reuses one ActivitySwiper per activity instance and attaches its swipe layout.
 */
package com.rensara.framework.base.swipe;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 管理 Activity 。
 */
public class SwipeManager {
    /**
     * Created lazily by getInstance with double-checked locking.
     */
    private static SwipeManager instance;
    /**
     * Holds at most one entry per activity instance, matched by identity in findHelper. Entries
     * hold the activity strongly until onActivityDestroyed removes them.
     */
    private List<ActivitySwiper> swipeHelpers = new ArrayList<>();

    private SwipeManager() {
    }

    public static SwipeManager getInstance() {
        if (instance == null) {
            synchronized (SwipeManager.class) {
                if (instance == null) {
                    instance = new SwipeManager();
                }
            }
        }
        return instance;
    }

    /**
     * 为页面打开滑动功能。
     */
    public void attach(Activity activity) {
        // On API 19 and below, swiping is off and the activity gets no helper.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            return;
        }
        ActivitySwiper activitySwiper = findHelper(activity);
        if (activitySwiper == null) {
            activitySwiper = new ActivitySwiper(activity);
            swipeHelpers.add(activitySwiper);
        }
        // This runs on every call, including for an activity that already has a helper.
        activitySwiper.attachSwipe();
    }

    /**
     * 页面销毁时回收数据
     */
    private void removeActivity(Activity activity) {
        ActivitySwiper activitySwiper = findHelper(activity);
        if(activitySwiper!=null){
            swipeHelpers.remove(activitySwiper);
        }

        // A destroyed activity leaves the stack as well as the helper list.
        removeFromStack(activity);
    }

    /**
     * 通过 Activity 找到其帮助类
     */
    public ActivitySwiper findHelper(Activity act) {
        for (ActivitySwiper helper : swipeHelpers) {
            if (act == helper.getActivity()) {
                return helper;
            }
        }
        return null;
    }

    public void registerLifecycle(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                Log.d("SwipeManager", "create");
                // A new activity is pushed here and pushed again on resume; both calls leave it at
                // the head.
                pushActivity(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                Log.d("SwipeManager", "start");
            }

            @Override
            public void onActivityResumed(Activity activity) {
                Log.d("SwipeManager", "resumed");
                pushActivity(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                Log.d("SwipeManager", "paused");
            }

            @Override
            public void onActivityStopped(Activity activity) {
                Log.d("SwipeManager", "stop");
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                Log.d("SwipeManager", "destroy");
                removeActivity(activity);
            }
        });
    }

    /**
     * The most recently created or resumed activity comes first. Weak references mean this stack
     * alone never keeps a destroyed activity alive.
     */
    private List<WeakReference<Activity>> weakActivities = new LinkedList<>();

    public void pushActivity(Activity activity) {
        // Removing first keeps each activity in the stack once. For example, with stack [B, A],
        // resuming A gives [B] after the removal and [A, B] after inserting at 0.
        removeFromStack(activity);
        weakActivities.add(0, new WeakReference<>(activity));
    }

    private void removeFromStack(Activity activity) {
        // Walks from the head, pruning cleared references along the way, and stops at the first
        // match. Cleared entries after the match stay until a later pass.
        for (Iterator<WeakReference<Activity>> itor = weakActivities.iterator();itor.hasNext();){
            WeakReference<Activity> ref = itor.next();
            if(ref.get() == null){
                itor.remove();
            } else if(ref.get() == activity){
                itor.remove();
                break;
            }
        }
    }
}
