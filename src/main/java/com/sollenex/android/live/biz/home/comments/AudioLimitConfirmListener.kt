/*
 * Positive-button callback for the background-limit dialog: it stores the setting flag, which
 * stops showLimitDialog from showing the dialog again, then opens the system startup manager with
 * the held context.
 */
package com.sollenex.android.live.biz.home.comments

import android.content.Context
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.sollenex.android.base.legacy.SnowballPrefs as AppPrefs
import com.sollenex.general.audio.SystemUiUtils

internal class AudioLimitConfirmListener(private val context: Context) : MaterialDialog.SingleButtonCallback {

    override fun onClick(dialog: MaterialDialog, which: DialogAction) {
        AppPrefs.markLiveBackgroundLimitSetting()
        SystemUiUtils.openStartupManager(context)
    }

}
