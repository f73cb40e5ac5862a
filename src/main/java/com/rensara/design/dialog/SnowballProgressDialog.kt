/*
 * Holds a builder that keeps its context only through a weak reference.
 */
package com.rensara.design.dialog

import android.content.Context
import java.lang.ref.WeakReference

class SnowballProgressDialog {
    class Builder(context: Context) {
        private val contextRef = WeakReference(context)
    }
}
