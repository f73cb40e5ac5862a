/*
 * Builder keeps its context weakly, starts from the tip dialog style, and by default makes the
 * positive action do nothing.
 */
package com.rensara.design.dialog

import android.content.Context
import com.rensara.design.R
import java.lang.ref.WeakReference

class SnowballTipDialog {
    class Builder(context: Context) {
        private val contextRef = WeakReference(context)
        private var themeResId = R.style.DesignSnowball_Dialog_Tip
        private var positiveAction: ((SnowballTipDialog) -> Unit) = {}
    }
}
