package com.rensara.framework.message.notification

import android.app.NotificationManager
import android.content.Context
import com.rensara.framework.AppContext

/**
 * The app's notification centre over the system NotificationManager.
 */
object NotificationManager2 {

    val instance: NotificationManager2
        get() = this

    /**
     * Removes the notification posted under [id].
     */
    fun cancel(id: Int) {
        val manager = AppContext.AppContextHolder
            .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.cancel(id)
    }
}
