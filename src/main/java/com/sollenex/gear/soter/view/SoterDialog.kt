package com.sollenex.gear.soter.view

import android.app.Dialog
import android.content.Context
import android.view.View

/**
 * The fingerprint prompt: a plain dialog around the caller's content view. Its listener hears a
 * cancel (back or outside tap on a cancelable dialog) and every dismiss, so the authentication
 * behind it can be stopped.
 */
class SoterDialog private constructor(val builder: Builder) {

    interface DialogListener {
        fun onDialogCancel()

        fun onDialogDismiss()
    }

    private val dialog = Dialog(builder.context).also {
        it.setContentView(builder.contentView ?: View(builder.context))
        it.setCancelable(builder.cancelable)
        it.setOnCancelListener { builder.dialogListener?.onDialogCancel() }
        it.setOnDismissListener { builder.dialogListener?.onDialogDismiss() }
    }

    fun show() {
        if (!dialog.isShowing) dialog.show()
    }

    fun dismiss() {
        dialog.dismiss()
    }

    class Builder(val context: Context) {
        var contentView: View? = null
            private set
        var cancelable = true
            private set
        var dialogListener: DialogListener? = null
            private set

        fun setContentView(view: View): Builder {
            contentView = view
            return this
        }

        fun setCancelable(cancelable: Boolean): Builder {
            this.cancelable = cancelable
            return this
        }

        fun setDialogListener(listener: DialogListener?): Builder {
            dialogListener = listener
            return this
        }

        fun build(): SoterDialog = SoterDialog(this)
    }
}
