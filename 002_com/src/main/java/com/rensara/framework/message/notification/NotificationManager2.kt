package com.rensara.framework.message.notification

import android.app.NotificationManager
import android.content.Context
import androidx.core.app.NotificationCompat
import com.rensara.framework.AppContext
import com.rensara.framework.message.notification.builder.BaseNotifyBuilder
import com.rensara.framework.message.notification.builder.ProgressNotifyBuilder

/**
 * The app's notification centre over the system NotificationManager.
 */
object NotificationManager2 {

    val instance: NotificationManager2
        get() = this

    /**
     * Posts (or replaces) the notification that [builder] describes, under the builder's id.
     */
    fun show(builder: BaseNotifyBuilder) {
        val context = AppContext.AppContextHolder
        val compat = NotificationCompat.Builder(context, builder.channelID)
            .setAutoCancel(builder.isAutoCancel)
        builder.smallIconRes?.let { compat.setSmallIcon(it) }
        builder.title?.let { compat.setContentTitle(it) }
        builder.text?.let { compat.setContentText(it) }
        builder.subText?.let { compat.setSubText(it) }
        builder.color?.let { compat.setColor(it) }
        builder.largeIcon?.let { compat.setLargeIcon(it) }
        builder.contentIntent?.let { compat.setContentIntent(it) }
        builder.deleteIntent?.let { compat.setDeleteIntent(it) }
        if (builder is ProgressNotifyBuilder) {
            compat.setProgress(builder.max, builder.progress, builder.isIndeterminate)
        }
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.notify(builder.id, compat.build())
    }

    /**
     * Removes the notification posted under [id].
     */
    fun cancel(id: Int) {
        val manager = AppContext.AppContextHolder
            .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.cancel(id)
    }
}
