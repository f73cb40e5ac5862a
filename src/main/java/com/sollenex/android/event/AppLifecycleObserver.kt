/*
 * Forwards process-wide lifecycle events to a LogUploader2, which registers this observer with
 * ProcessLifecycleOwner. ON_START calls onAppStart and ON_STOP calls onAppStop, and each logs a
 * debug line first.
 */
package com.sollenex.android.event

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.rensara.framework.log.debug.LogManager
import com.sollenex.android.event.upload.LogUploader2

/**
 * Activity 栈全部退后台时，AppLifecycleObserver.onStop()
 */
class AppLifecycleObserver(private val uploader: LogUploader2) : LifecycleObserver {
    @OnLifecycleEvent(androidx.lifecycle.Lifecycle.Event.ON_START)
    fun onStart() {
        LogManager.debug("onStart()")
        uploader.onAppStart()
    }

    /**
     * ProcessLifecycleOwner sends ON_STOP only after every activity has stopped, not on each
     * activity change.
     */
    @OnLifecycleEvent(androidx.lifecycle.Lifecycle.Event.ON_STOP)
    fun onStop() {
        LogManager.debug("onStop() app on background try to upload logs")
        uploader.onAppStop()
    }
}
