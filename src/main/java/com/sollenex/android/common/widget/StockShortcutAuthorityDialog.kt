/*
 * Shows a dialog fragment that guides the user through granting the stock-shortcut permission; it
 * offers confirm and cancel buttons and forwards each tap to an optional callback. The layout is
 * inflated in onCreateView and its views are bound in onViewCreated; the guide image follows night
 * mode.
 */
package com.sollenex.android.common.widget

import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.sollenex.android.R
import com.sollenex.android.base.AppEngine

class StockShortcutAuthorityDialog : androidx.fragment.app.DialogFragment() {
    /**
     * If no callback is set, both buttons simply dismiss the dialog.
     */
    private var callback: AuthorityDialogCallback? = null

    private lateinit var titleTv: TextView
    private lateinit var imageTv: ImageView
    private lateinit var negativeTv: TextView
    private lateinit var positiveTv: TextView
    private lateinit var rootView: LinearLayout

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?): View? {
        // These calls, made on the dialog that DialogFragment already created, stop back presses
        // and outside touches from cancelling it, so the dialog is meant to close through its two
        // buttons.
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.setOnKeyListener(AuthorityKeyListener)
        // A colour of 0 is fully transparent, so only the inflated layout's own background is
        // drawn.
        dialog?.window!!.setBackgroundDrawable(ColorDrawable(0))
        return inflater.inflate(R.layout.stock_shortcut_authority_dialog,container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews(view)
    }

    private fun bindViews(view: View) {
        titleTv = view.findViewById(R.id.title_tv)!!
        imageTv = view.findViewById(R.id.image_iv)!!
        negativeTv = view.findViewById(R.id.negative_tv)!!
        positiveTv = view.findViewById(R.id.positive_tv)!!
        rootView = view.findViewById(R.id.root_view)!!
        // The guide image is chosen once, at bind time, so a change in night mode while the dialog
        // is open does not update it.
        if (AppEngine.getInstance().isNightMode()) {
            imageTv.setBackgroundResource(R.drawable.stock_shortcut_authority_guide_night)
        } else {
            imageTv.setBackgroundResource(R.drawable.stock_shortcut_authority_guide)
        }

        positiveTv.setOnClickListener {
            callback?.onConfirm()
            // The AllowingStateLoss variant lets a tap dismiss the dialog even after the host's
            // state has been saved, where a plain dismiss would throw.
            dismissAllowingStateLoss()
        }

        negativeTv.setOnClickListener {
            callback?.onCancel()
            dismissAllowingStateLoss()
        }
    }

    /**
     * Returns this so a caller can chain it with show; it should be called before a button is
     * tapped.
     */
    fun setCallback(callback: AuthorityDialogCallback): StockShortcutAuthorityDialog {
        this.callback = callback
        return this
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private object AuthorityKeyListener : DialogInterface.OnKeyListener {
        /**
         * Returning false consumes no key, so every key event passes on to the dialog's default
         * handling.
         */
        override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
            return false
        }
    }

    interface AuthorityDialogCallback {
        fun onConfirm()
        fun onCancel()
    }
}
