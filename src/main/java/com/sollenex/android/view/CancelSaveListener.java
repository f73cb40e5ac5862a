/*
 * Cancels the running save task when the user dismisses the save progress dialog.
 */
package com.sollenex.android.view;

import android.content.DialogInterface;

class CancelSaveListener implements DialogInterface.OnCancelListener {

    final ManageGroupInfoActivity activity;

    CancelSaveListener(ManageGroupInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.cancelPostTask();
    }
}
