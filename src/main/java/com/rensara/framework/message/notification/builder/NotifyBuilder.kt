/*
 * A plain notification builder with type code 1, whose chained setters each write one inherited
 * field and return the same builder, so calls can be strung together.
 */
package com.rensara.framework.message.notification.builder

import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes

/**
 * Being open, it can be subclassed, but its setters return NotifyBuilder rather than the subtype.
 */
open class NotifyBuilder(id: Int, channelID: String) : BaseNotifyBuilder(id, channelID, 1) {

    fun withSmallIcon(@DrawableRes smallIconRes: Int): NotifyBuilder {
        this.smallIconRes = smallIconRes
        return this
    }

    fun withTitle(title: String): NotifyBuilder {
        this.title = title
        return this
    }

    fun withAutoCancel(autoCancel: Boolean): NotifyBuilder {
        isAutoCancel = autoCancel
        return this
    }

    fun withColor(@ColorInt color: Int): NotifyBuilder {
        this.color = color
        return this
    }

}
