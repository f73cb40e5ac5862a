/*
 * Closes the activity without saving when the user picks the don't-save button of the
 * unsaved-changes dialog.
 */
package com.sollenex.android.view;

import android.content.DialogInterface;

class DiscardChangesListener implements DialogInterface.OnClickListener {

	final ManageGroupInfoActivity activity;

	DiscardChangesListener(ManageGroupInfoActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
