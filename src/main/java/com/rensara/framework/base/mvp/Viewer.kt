/*
 * Marks objects a presenter can drive and finds a Context for them from their own type.
 */
package com.rensara.framework.base.mvp

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.Toast
import androidx.fragment.app.Fragment

interface Viewer {

    /** The context of the Activity, Fragment or View that shows the viewer. */
    fun getViewerContext(): Context? = resolveContext()
}

fun Viewer.showToast(msg: String) {
    getViewerContext()?.let { context ->
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    }
}

fun Viewer.resolveContext(): Context? {
    // An Activity is its own context. A detached Fragment gives null, and any other type gives
    // null, so showToast does nothing for them.
    val context: Context? = when (this) {
        is Activity -> this
        is Fragment -> this.context
        is View -> this.context
        else -> null
    }
    return context
}
