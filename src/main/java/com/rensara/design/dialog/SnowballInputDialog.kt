/*
 * Declares only a Builder that holds an input theme, a weakly referenced context, a positive
 * action receiving the dialog and a String, a no-op negative action and request code 1001.
 */
package com.rensara.design.dialog

import android.content.Context
import com.rensara.design.R
import java.lang.ref.WeakReference

class SnowballInputDialog {
    class Builder(context: Context) {
        private var theme = R.style.DesignSnowball_Dialog_Input
        private var contextRef: WeakReference<Context> = WeakReference(context)
        private var positiveAction: ((SnowballInputDialog, String) -> Unit) = { _, _ -> }
        private var negativeAction: ((SnowballInputDialog) -> Unit) = {}
        private var requestCode: Int = 1001
    }
}
