/*
 * Wraps a subclass-supplied view in a themed BottomSheetDialog whose lifetime this class manages.
 * show() builds a new dialog on every call, gives it the view from createContentView(), shows it
 * and then calls onShown(). dismiss() and cancel() close the dialog and drop the reference, so
 * makeBackgroundTransparent() does nothing until show() runs again.
 */
package com.rensara.design.dialog

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.rensara.design.R
import com.rensara.design.util.isAliveActivity

/**
 * Snowball BottomSheet 基类
 */
abstract class BaseSnowballBottomSheet(val context: Context) {
    protected var dialog: BottomSheetDialog? = null
        private set

    val listener: DialogActions? = null

    abstract fun createContentView(): View

    /**
     * 子类可选实现，在Sheet展示出来后的回调
     */
    open fun onShown() {}

    open fun show() {
        // 防止传入的Context是一个已经DEAD的Activity，导致显示Sheet时崩溃
        if (!isAliveActivity(context)) return
        dialog = BottomSheetDialog(context, R.style.DesignSnowball_BottomSheet)
        dialog?.let {
            it.setContentView(createContentView())
            it.setOnCancelListener { listener?.onNeutral()  }
            it.setOnDismissListener { listener?.onSecondary() }
            it.setOnShowListener { listener?.onPrimary() }
        }

        // The activity is checked again before showing, and onShown() runs only if show() was
        // reached.
        if (isAliveActivity(context)) {
            dialog?.show()
            onShown()
        }
    }

    open fun dismiss() {
        if (isAliveActivity(context)) dialog?.dismiss()
        dialog = null
    }

    open fun cancel() {
        if (isAliveActivity(context)) dialog?.cancel()
        dialog = null
    }

    fun makeBackgroundTransparent() {
        dialog?.window?.let {
            // This only has an effect after show() has created the dialog; SingleChoiceBottomSheet
            // calls it from onShown().
            val bgView = it.findViewById<ViewGroup>(R.id.design_bottom_sheet)
            bgView?.setBackgroundResource(android.R.color.transparent)
        }
    }

}
