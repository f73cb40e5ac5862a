/*
 * Describes a progress notification with type code 4: the maximum is fixed at 100, progress starts
 * at 0 and the bar starts determinate. Its chained setters mirror those of NotifyBuilder but
 * return ProgressNotifyBuilder, so a chain keeps this type and can end with withIndeterminate.
 */
package com.rensara.framework.message.notification.builder

import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes

class ProgressNotifyBuilder(id: Int, channelID: String) : BaseNotifyBuilder(id, channelID, 4) {

    val max = 100
    var progress: Int
        private set
    var isIndeterminate: Boolean = false
        private set

    /**
     * progress has no initializer at its declaration, so this block gives it its starting value of
     * 0, and it also resets isIndeterminate to false.
     */
    init {

        progress = 0
        isIndeterminate = false
    }

    fun withIndeterminate(isIndeterminate: Boolean): ProgressNotifyBuilder {
        this.isIndeterminate = isIndeterminate
        return this
    }

    fun withSmallIcon(@DrawableRes smallIconRes: Int): ProgressNotifyBuilder {
        this.smallIconRes = smallIconRes
        return this
    }

    fun withTitle(title: String): ProgressNotifyBuilder {
        this.title = title
        return this
    }

    fun withColor(@ColorInt color: Int): ProgressNotifyBuilder {
        this.color = color
        return this
    }

    fun withAutoCancel(autoCancel: Boolean): ProgressNotifyBuilder {
        isAutoCancel = autoCancel
        return this
    }
}
