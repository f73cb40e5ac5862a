/*
 * Shows a dialog fragment after the stock shortcut has been set up; it offers confirm and cancel
 * buttons and a "don't show again" checkbox. The button taps go to an optional callback and then
 * dismiss the dialog, while the checkbox writes its state straight to SnowballPrefs.
 */
package com.sollenex.android.common.widget

import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.TextView
import com.sollenex.android.R
import com.sollenex.android.base.legacy.SnowballPrefs

class StockShortcutFinishDialog: androidx.fragment.app.DialogFragment() {

    /**
     * If no callback is set, both buttons simply dismiss the dialog.
     */
    private var callback: FinishDialogCallback? = null

    private lateinit var negativeTv: TextView
    private lateinit var positiveTv: TextView
    private lateinit var noTipCheckBox: CheckBox
    private lateinit var rootView: LinearLayout

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // These calls on the created dialog stop back presses and outside touches from cancelling
        // it; the transparent window background leaves the layout's own shape visible.
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.setOnKeyListener(FinishKeyListener)
        dialog?.window!!.setBackgroundDrawable(ColorDrawable(0))
        return inflater.inflate(R.layout.stock_shortcut_finish_tip, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews(view)
    }

    private fun bindViews(view: View) {
        negativeTv = view.findViewById(R.id.negative_tv)!!
        positiveTv = view.findViewById(R.id.positive_tv)!!
        noTipCheckBox = view.findViewById(R.id.cb_no_tip)!!
        rootView = view.findViewById(R.id.root_view)!!

        // The preference is written on every toggle, before any button is tapped, so even a cancel
        // keeps the last checkbox state.
        noTipCheckBox.setOnCheckedChangeListener(NoTipCheckedListener)

        positiveTv.setOnClickListener {
            callback?.onConfirm()
            // The AllowingStateLoss variant avoids an exception when the host's state has already
            // been saved.
            dismissAllowingStateLoss()
        }

        negativeTv.setOnClickListener {
            callback?.onCancel()
            dismissAllowingStateLoss()
        }

    }

    /**
     * Returns this for chaining; it must be set before a button is tapped for the tap to reach the
     * caller.
     */
    fun setCallback(callback: FinishDialogCallback): StockShortcutFinishDialog {
        this.callback = callback
        return this
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private object NoTipCheckedListener : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
            // Each change overwrites the stored flag with the current checked state; the stored
            // flag is not read back into the checkbox here.
            SnowballPrefs.setStockShortcutFinishNotTip(isChecked)
        }
    }

    private object FinishKeyListener: DialogInterface.OnKeyListener {
        override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
            // Returning false leaves every key event to the dialog's default handling.
            return false
        }
    }

    interface FinishDialogCallback {
        fun onConfirm()
        fun onCancel()
    }
}
