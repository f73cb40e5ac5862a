/*
 * Wraps an Activity in a weak reference and hands itself to ImageBrowseBuilder, which reads the
 * activity back through getActivity when it launches the viewer.
 */
package com.sollenex.android.common.imagebrowse

import android.app.Activity
import android.content.Context
import com.sollenex.android.common.imagebrowse.inner.ImageBrowseBuilder
import java.lang.ref.WeakReference

class ImageBrowse private constructor(activity: Activity?) {

    private val activityRef: WeakReference<Activity?> = WeakReference<Activity?>(activity)

    fun getActivity(): Activity? {
        return activityRef.get()
    }

    fun builder(): ImageBrowseBuilder {
        return ImageBrowseBuilder(this)
    }

    companion object {

        fun fromActivity(activity: Activity?): ImageBrowse {
            return ImageBrowse(activity)
        }

        /**
         * A null or non-Activity context fails the safe cast and throws here, while fromActivity
         * accepts null and leaves start to return early.
         */
        fun fromContext(context: Context?): ImageBrowse {
            val activity: Activity = context as? Activity
                ?: throw RuntimeException("context must be activity")
            return ImageBrowse(activity)
        }
    }
}
