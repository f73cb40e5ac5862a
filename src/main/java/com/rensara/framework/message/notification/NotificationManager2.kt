/*
 * Turns the app's channel declarations and notification builders into calls on the system
 * NotificationManager. register runs with a NotifyConfig to create the channels, show copies a
 * builder's set fields onto a NotificationCompat.Builder and posts the result under the builder's
 * id, and cancel removes what was posted under that id. Nothing is kept between calls, and each
 * call looks up the system service again.
 */
package com.rensara.framework.message.notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import com.rensara.framework.AppContext
import com.rensara.framework.message.notification.builder.BaseNotifyBuilder
import com.rensara.framework.message.notification.builder.ProgressNotifyBuilder

/**
 * The app's notification centre over the system NotificationManager.
 */
object NotificationManager2 {

    /**
     * Returns the object itself, so code that expects an instance getter reaches the same single
     * object.
     */
    val instance: NotificationManager2
        get() = this

    /**
     * Creates the system channels of [config] (API 26+; older systems have no channels). Creating
     * a channel that exists again only updates its name and description.
     */
    fun register(context: Context, config: NotifyConfig) {
        // NotificationChannel exists only from API 26, so older systems stop here before touching
        // it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return
        }
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        for (channel in config.channels) {
            val system = NotificationChannel(channel.id, channel.name, channel.importance)
            system.description = channel.description
            system.enableLights(channel.lights)
            system.enableVibration(channel.vibration)
            system.setShowBadge(channel.badge)
            manager.createNotificationChannel(system)
        }
    }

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
        // Only a progress builder sets a bar: max 100 and progress 40 draw it two fifths full,
        // unless isIndeterminate asks for a moving bar instead.
        if (builder is ProgressNotifyBuilder) {
            compat.setProgress(builder.max, builder.progress, builder.isIndeterminate)
        }
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Posting again under the same id replaces the notification, so repeated show calls update
        // one entry, such as a progress bar, in place.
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
