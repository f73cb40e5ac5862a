/*
 * Adds two nullable RemoteViews, a normal and an expanded layout, to the base notification fields.
 */
package com.rensara.framework.message.notification.builder

import android.widget.RemoteViews

class CustomViewNotifyBuilder protected constructor() : BaseNotifyBuilder(0, "", 0) {

    var contentView: RemoteViews? = null
        private set

    var bigContentView: RemoteViews? = null
        private set

}
