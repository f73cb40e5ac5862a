/*
 * Builds the custom-layout playback notification, in which each button sends an action string to
 * AudioService. The state value decides whether the play or the pause button is visible and wired,
 * while the next and stop buttons are always wired. The caller's pendingIntent handles taps on the
 * notification body. cancelNotification removes the notification with the fixed id 100001.
 */
package com.sollenex.general.audio

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import com.rensara.framework.message.notification.NotificationManager2
import com.sollenex.general.R
import com.sollenex.general.audio.service.AudioService

object AudioNotifications {

    fun buildNotification(
        context: Context,
        state: Int,
        pendingIntent: PendingIntent,
        title: String?
    ): Notification {
        val remoteViews = RemoteViews(
            context.packageName,
            R.layout.general_audio_notification_layout
        )
        var intent = Intent(context, AudioService::class.java)
        // States 4 and 2 show the pause button, which sends the pause action, and every other
        // state shows play. Example: state 2 leaves play gone and pause visible; state 0 shows
        // play.
        if (state != 4 && state != 2) {
            intent.action = "com.sollenex.android.AUDIO_PLAY"
            val playPendingIntent =
                PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            remoteViews.setViewVisibility(R.id.play, View.VISIBLE)
            remoteViews.setViewVisibility(R.id.pause, View.GONE)
            remoteViews.setOnClickPendingIntent(R.id.play, playPendingIntent)
        } else {
            intent.action = "com.sollenex.android.AUDIO_PAUSE"
            val pausePendingIntent =
                PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            remoteViews.setViewVisibility(R.id.play, View.GONE)
            remoteViews.setViewVisibility(R.id.pause, View.VISIBLE)
            remoteViews.setOnClickPendingIntent(R.id.pause, pausePendingIntent)
        }

        intent = Intent(context, AudioService::class.java)
        intent.action = "com.sollenex.android.AUDIO_PLAY_NEXT"
        var nextPendingIntent =
            PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        remoteViews.setOnClickPendingIntent(
            R.id.next,
            nextPendingIntent
        )

        // The stop action is bound to the cancel view, so closing the notification goes through
        // the service.
        intent = Intent(context, AudioService::class.java)
        intent.action = "com.sollenex.android.AUDIO_STOP"
        var closePendingIntent =
            PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        remoteViews.setOnClickPendingIntent(R.id.cancel, closePendingIntent)

        // A null title is shown as empty text, not as "null".
        remoteViews.setTextViewText(R.id.title, title ?: "")
        // On Android 8 and later, a channel with this id must already exist or the notification is
        // not shown. setAutoCancel(false) keeps it after the body is tapped.
        val builder = NotificationCompat.Builder(context, "snowball.audio")
            .setSmallIcon(R.drawable.design_image_logo)
            .setAutoCancel(false)
            .setContentIntent(pendingIntent)
            .setContent(remoteViews)
            .setPriority(1)
        return builder.build()
    }


    fun cancelNotification() {
        NotificationManager2.instance.cancel(100001)
    }
}
