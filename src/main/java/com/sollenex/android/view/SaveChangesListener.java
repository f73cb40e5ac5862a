/*
 * Runs the same checks and save as the complete button when the user chooses to save in the
 * unsaved-changes dialog.
 */
package com.sollenex.android.view;

import android.content.DialogInterface;

class SaveChangesListener implements DialogInterface.OnClickListener {

	final ManageGroupInfoActivity activity;

	SaveChangesListener(ManageGroupInfoActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		activity.saveGroupUpdateInfos();
	}
}
