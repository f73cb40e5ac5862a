/*
 * Adds a nullable large-picture bitmap to the base notification fields.
 */
package com.rensara.framework.message.notification.builder

import android.graphics.Bitmap

class BigPictureNotifyBuilder protected constructor() : BaseNotifyBuilder(0, "", 0) {

    var bigPicture: Bitmap? = null
        private set

}
