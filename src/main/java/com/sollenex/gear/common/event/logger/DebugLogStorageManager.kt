/*
 * Persists the debug-log flag and the last upload time in the "debug_log_storage" store. Every
 * call builds a fresh InnerStorage on the application context.
 */
package com.sollenex.gear.common.event.logger

import android.content.Context
import com.rensara.framework.AppContext as App
import com.sollenex.android.foundation.storage.BaseStorage

object DebugLogStorageManager {

    fun disableDebugLog() {
        InnerStorage(App.INSTANCE).putBoolean("new_debug_log", false)
    }

    fun isDebugLogEnabled(): Boolean {
        // Defaults to true, so the flag reads as enabled until disableDebugLog is first called.
        return InnerStorage(App.INSTANCE).getBoolean("new_debug_log", true)
    }

    fun getLogUploadTime(): Long {
        // 0 means no upload has been recorded, which makes the interval check in UploadChecker
        // pass on any current time.
        return InnerStorage(App.INSTANCE).getLong("log_upload_time", 0)
    }

    fun setLogUploadTime(time: Long) {
        InnerStorage(App.INSTANCE).putLong("log_upload_time", time)
    }

    class InnerStorage(context: Context) : BaseStorage(context) {

        override fun isMmkvEnabled(): Boolean = true

        override fun getStorageName(): String {
            return "debug_log_storage"
        }

    }

}
