/*
 * Holds what a notification needs: an id, a channel ID and a type code fixed at construction, plus
 * nullable icon, text, color and intent fields that start as null, with auto-cancel starting as
 * true. Setters are protected or private, so only subclasses can change the protected ones,
 * through their own chained with-methods.
 */
package com.rensara.framework.message.notification.builder

import android.app.PendingIntent
import android.graphics.Bitmap
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes

abstract class BaseNotifyBuilder(val id: Int, val channelID: String, @param:NotifyType
val type: Int) {

    @DrawableRes
    var smallIconRes: Int? = null
        protected set
    var largeIcon: Bitmap? = null
        private set
    @DrawableRes
    var largeIconRes: Int? = null
        private set
    var title: String? = null
        protected set
    var text: String? = null
        private set
    var subText: String? = null
        private set
    @ColorInt
    var color: Int? = null
        protected set
    var isAutoCancel = true
        protected set
    var contentIntent: PendingIntent? = null
        private set
    var deleteIntent: PendingIntent? = null
        private set

    @Retention(AnnotationRetention.SOURCE)
    annotation class NotifyType

    companion object
}
