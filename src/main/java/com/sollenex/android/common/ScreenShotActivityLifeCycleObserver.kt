/*
 * Ties screenshot watching to an activity's lifecycle: watching starts for the given activity on
 * each resume and stops on each pause. It must be added to that activity's lifecycle to receive
 * these events.
 */
package com.sollenex.android.common

import android.app.Activity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.sollenex.android.common.widget.ScreenShotShareManager

class ScreenShotActivityLifeCycleObserver(private val activity: Activity) : LifecycleObserver {

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        ScreenShotShareManager.startWatching(activity)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        ScreenShotShareManager.stopWatching()
    }
}
