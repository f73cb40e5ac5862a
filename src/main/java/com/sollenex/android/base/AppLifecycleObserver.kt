/*
 * Tracks whether the app is in the foreground. On each lifecycle start and stop event it sets
 * AppEngine's active flag and then posts a matching foreground or background event on the default
 * EventBus, so subscribers see the flag already updated.
 */
package com.sollenex.android.base

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.sollenex.android.base.event.AppBackgroundEvent
import com.sollenex.android.base.event.AppForegroundEvent
import org.greenrobot.eventbus.EventBus

class AppLifecycleObserver : LifecycleObserver {

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onEnterForeground() {
        AppEngine.getInstance().active = true
        EventBus.getDefault().post(AppForegroundEvent())
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onEnterBackground() {
        AppEngine.getInstance().active = false
        EventBus.getDefault().post(AppBackgroundEvent())
    }
}
