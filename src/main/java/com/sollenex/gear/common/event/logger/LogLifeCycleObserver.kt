/*
 * Asks the DebugLogUploader to check for an upload each time the observed lifecycle reaches
 * ON_STOP. It must be added to a Lifecycle to receive that event.
 */
package com.sollenex.gear.common.event.logger

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.rensara.framework.log.debug.LogManager

class LogLifeCycleObserver(private val mCollector: DebugLogUploader) : LifecycleObserver {

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop() {
        LogManager.debug("onStop()")
        mCollector.checkUpload()
    }

}
