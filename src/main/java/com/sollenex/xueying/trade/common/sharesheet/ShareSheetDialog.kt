/*
 * Shows a themed bottom sheet of share actions and turns a tap on one of them into a share of the
 * current message. The constructor inflates the layout, and init wires the cancel button and every
 * child of the share list. show() builds the dialog on first use. A tap runs the
 * storage-permission gate, then passes the message and a channel picked from the tapped view's id
 * to ShareSheetManager, reports to the callback and closes the sheet; setMessage() must come first
 * or nothing is shared.
 */
package com.sollenex.xueying.trade.common.sharesheet

import android.Manifest
import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.view.ContextThemeWrapper
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.sollenex.xueying.trade.R
import com.sollenex.xueying.trade.base.ThemeManager
import pub.devrel.easypermissions.EasyPermissions

class ShareSheetDialog(private val activity: Activity) {
    private var dialog: BottomSheetDialog? = null
    /**
     * Inflated with a clone of the activity's inflater wrapped in the ThemeManager theme, so theme
     * attributes resolve against that theme; no parent is given because the dialog attaches the
     * view in show().
     */
    private val contentView: ViewGroup =
            activity.layoutInflater.cloneInContext(
                    ContextThemeWrapper(activity, ThemeManager.getInstance().currentThemeRes)
            )
                    .inflate(
                            R.layout.xy_widget_more_action_sheet,
                            null,
                            false
                    ) as ViewGroup
    private var message: ShareSheetManager.ShareMessage2? = null
    private val shareContainer = contentView.findViewById<View>(R.id.share_action_container) as ViewGroup
    private val moreContainer = contentView.findViewById<View>(R.id.more_action_container) as ViewGroup
    private val manager = ShareSheetManager(activity)
    private var listener: ShareActionListener? = null
    private var callback: ShareSheetCallback? = null
    // 是否需要检查存储权限
    private var storagePermissionRequired = false
    fun setMessage(message: ShareSheetManager.ShareMessage2) {
        this.message = message
    }

    fun setCallback(callback: ShareSheetCallback) {
        this.callback = callback
    }

    fun show() {
        // Built on the first show() and reused afterwards, so contentView is set once and the
        // cancel listener is registered once.
        if (dialog == null) {
            dialog = BottomSheetDialog(activity, R.style.SheetDialog).apply {
                setContentView(contentView)
                // Fires on a cancel such as a back press or an outside touch, not on dismiss(), so
                // the cancel button (onCancel, then dismiss) reports a single cancel.
                setOnCancelListener {
                    callback?.onCancel()
                    manager.dispose()
                }
            }
        }
        dialog!!.show()
    }

    fun dismiss() {
        dialog?.dismiss()
        manager.dispose()
    }

    interface ShareActionListener {
        fun onStoragePermissionNeeded()
        fun onActionSelected()
    }

    interface ShareSheetCallback {
        fun onCancel()
        fun onActionDone()
    }

    /**
     * Runs after all the property initializers above, so contentView and manager already exist
     * here.
     */
    init {
        contentView.findViewById<View>(R.id.cancel)!!.setOnClickListener {
            callback?.onCancel()
            dismiss()
        }
        val shareListContainer = contentView.findViewById<ViewGroup>(R.id.share_action_list) as LinearLayout
        val actionCount = shareListContainer.childCount

        for (i in 0 until actionCount) {
            val shareItem = shareListContainer.getChildAt(i)
            shareItem.setOnClickListener(View.OnClickListener {
                // With the gate on and WRITE_EXTERNAL_STORAGE missing, nothing is shared and
                // onActionDone is not sent, yet the sheet still closes below.
                if (storagePermissionRequired && !EasyPermissions.hasPermissions(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    listener?.onStoragePermissionNeeded()
                } else {
                    listener?.onActionSelected()
                    // The labelled return leaves the whole click handler, so with no message the
                    // sheet stays open and no callback fires.
                    if (message == null) return@OnClickListener
                    val id = it.id
                    // An id matching no branch shares nothing but still reports onActionDone and
                    // closes the sheet.
                    when (id) {
                        R.id.share_to_xueqiu -> {
                            manager.share(message!!, ShareSheetManager.MESSAGE_TPYE.XUEQIU)
                        }
                        R.id.share_to_wechat -> {
                            manager.share(message!!, ShareSheetManager.MESSAGE_TPYE.WECHAT)

                        }
                        R.id.share_to_wechat_timeline -> {
                            manager.share(message!!, ShareSheetManager.MESSAGE_TPYE.FRIENDCIRCLE)

                        }
                        R.id.share_to_weibo -> {
                            manager.share(message!!, ShareSheetManager.MESSAGE_TPYE.WEIBO)

                        }
                        R.id.share_to_qq -> {
                            manager.share(message!!, ShareSheetManager.MESSAGE_TPYE.QQ)

                        }
                        R.id.copy_link -> {
                            manager.share(message!!, ShareSheetManager.MESSAGE_TPYE.COPYLINK)
                        }
                        R.id.more -> {
                            manager.share(message!!, ShareSheetManager.MESSAGE_TPYE.MORE)
                        }
                    }
                    callback?.onActionDone()
                }
                dismiss()
            })

        }
    }
}
