/*
 * Removes its row when tapped, reading the row's position from the first part of its tag at click
 * time so renumbered tags are honoured.
 */
package com.sollenex.android.view;

import android.view.View;

class RemoveItemClickListener implements View.OnClickListener {

	final ManageGroupInfoActivity activity;
	final View itemView;
	final boolean isAdd;

	RemoveItemClickListener(ManageGroupInfoActivity activity,
			View itemView, boolean isAdd) {
		this.activity = activity;
		this.itemView = itemView;
		this.isAdd = isAdd;
	}

	@Override
	public void onClick(View v) {
		int pos = Integer.parseInt(itemView.getTag().toString().split(",")[0]);
		activity.removeItemView(isAdd, pos);
	}
}
