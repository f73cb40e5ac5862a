/*
 * Declares only a Builder that holds a confirm theme, a weakly referenced context, and positive
 * and negative actions that both default to no-ops.
 */
package com.rensara.design.dialog

import android.content.Context
import com.rensara.design.R
import java.lang.ref.WeakReference

/**
 * 确定 + 取消的弹框
 */
class SnowballConfirmDialog {
    class Builder(context: Context) {
        private var theme = R.style.DesignSnowball_Dialog_Confirm
        private var contextRef: WeakReference<Context> = WeakReference(context)
        private var positiveAction: ((SnowballConfirmDialog) -> Unit) = {}
        private var negativeAction: ((SnowballConfirmDialog) -> Unit) = {}
    }
}
