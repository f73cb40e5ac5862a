/*
 * Builds an alert dialog that lists the permissions to ask for, one row each with icon, name and
 * description, plus an open button. All views and the dialog are built once in init; callers then
 * set listener and call show and dismiss. The context is held weakly and cast to Activity, so show
 * and dismiss do nothing once that activity is gone, finishing or destroyed.
 */
package com.sollenex.android.common

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.sollenex.android.R
import com.sollenex.android.common.model.PermissionItem
import java.lang.ref.WeakReference

class PermissionDialog(context: Context, permissions: List<PermissionItem>) {
    interface PermissionDialogListener {

        fun onOpenClick()

        fun onDialogCancelled()
    }

    private var mDialog: AlertDialog? = null
    private var mContentView: View
    private var mOpenButton: TextView? = null
    private var mLayoutPermission: LinearLayout? = null

    private var mContext: WeakReference<Context>
    /**
     * Read only when the user clicks or cancels, so it can be set after construction as long as
     * that happens before the dialog is used.
     */
    var listener: PermissionDialogListener? = null

    init {
        mContext = WeakReference(context)
        mContentView = LayoutInflater.from(context).inflate(R.layout.dialog_permission, null)
        mLayoutPermission = mContentView.findViewById(R.id.layout_permission)
        mOpenButton = mContentView.findViewById(R.id.tv_open)

        mLayoutPermission?.setVisibility(View.VISIBLE)
        for (permission in permissions) {
            // Each row is inflated with the container as parent for its layout params, then added
            // by addView, keeping rows in list order.
            val itemView = LayoutInflater.from(context).inflate(R.layout.dialog_permission_item, mLayoutPermission, false)
            mLayoutPermission?.addView(itemView)
            val icon = itemView.findViewById<ImageView>(R.id.permission_icon)!!
            val name = itemView.findViewById<TextView>(R.id.permission_name)!!
            val desc = itemView.findViewById<TextView>(R.id.permission_desc)!!
            icon.setImageResource(permission.iconResId)
            name.setText(permission.name)
            desc.setText(permission.description)
        }
        // The open button only notifies the listener; closing the dialog is left to the caller.
        mOpenButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                listener?.onOpenClick()
            }
        })

        // Cancelling calls onDialogCancelled, then the dismiss listener calls dismiss(), which releases
        // the dialog.
        mDialog = AlertDialog.Builder(context)
                .setView(mContentView)
                .setOnCancelListener(object : DialogInterface.OnCancelListener {
                    override fun onCancel(dialog: DialogInterface) {
                        listener?.onDialogCancelled()
                    }
                })
                .setOnDismissListener { dismiss() }
                .create()
    }

    fun setTitle(title: String) {
        val textView = mContentView.findViewById<View>(R.id.title) as TextView
        textView.text = title
    }

    /**
     * Once past the activity check, mDialog is cleared, so a later show does nothing and a new
     * PermissionDialog is needed to show it again.
     */
    fun dismiss() {
        val activity = mContext.get() as Activity?

        if (activity == null || activity.isFinishing() || activity.isDestroyed) {
            return
        }

        if (mDialog != null && mDialog!!.isShowing) {
            mDialog!!.dismiss()
        }
        mDialog = null
    }

    fun show() {
        val activity = mContext.get() as Activity?

        if (activity == null || activity.isFinishing() || activity.isDestroyed) {
            return
        }

        if (mDialog != null) {
            mDialog!!.show()
        }
    }

}
