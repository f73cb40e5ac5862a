/*
 * Declares only a Builder that holds an alert theme, a weakly referenced context and a positive
 * action that defaults to doing nothing.
 */
package com.rensara.design.dialog

import android.content.Context
import com.rensara.design.R
import java.lang.ref.WeakReference

/**
 * 弹框组件 - 只有确定按钮
 */
class SnowballAlertDialog {
    class Builder(context: Context) {
        private var theme = R.style.DesignSnowball_Dialog_Alert
        private var contextRef: WeakReference<Context> = WeakReference(context)
        private var positiveAction: ((SnowballAlertDialog) -> Unit) = {}
    }
}
