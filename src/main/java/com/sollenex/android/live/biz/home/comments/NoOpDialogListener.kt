/*
 * Dialog button callback that does nothing. It is the negative action of the background-limit
 * dialog, so cancelling stores no preference.
 */
package com.sollenex.android.live.biz.home.comments

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog

internal object NoOpDialogListener : MaterialDialog.SingleButtonCallback {
    override fun onClick(dialog: MaterialDialog, which: DialogAction) {}
}
