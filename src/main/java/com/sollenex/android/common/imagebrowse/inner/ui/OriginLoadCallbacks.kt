/*
 * Callbacks that ImageLoadPresenter sends while loading an original image: start, then either
 * success with the bitmap or an error message.
 */
package com.sollenex.android.common.imagebrowse.inner.ui

import android.graphics.Bitmap

interface OriginLoadCallbacks {
    interface Listener {
        fun onLoadStart(url: String)

        fun onLoadSuccess(url: String, bitmap: Bitmap)

        fun onLoadError(url: String, msg: String?)
    }
}
