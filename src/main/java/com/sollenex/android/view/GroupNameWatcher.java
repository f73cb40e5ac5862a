/*
 * Keeps a group record's name in step with its row's text field as the user types, finding the
 * record by the row's current view tag.
 */
package com.sollenex.android.view;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.sollenex.android.model.BaseGroupInfo;

import java.util.Iterator;

class GroupNameWatcher implements TextWatcher {

	final ManageGroupInfoActivity activity;
	final View itemView;

	GroupNameWatcher(ManageGroupInfoActivity activity, View itemView) {
		this.activity = activity;
		this.itemView = itemView;
	}

	@Override
	public void onTextChanged(CharSequence s, int start,
			int before, int count) {
		// Read on every change, because removing an earlier row renumbers this row's tag.
		final String tag = (String) itemView.getTag();

		Iterator<BaseGroupInfo> it = activity.mGroupData.iterator();
		BaseGroupInfo info = null;
		while (it.hasNext()) {
			BaseGroupInfo item = it.next();
			if (tag != null && tag.equals(item.mViewTag)) {
				info = item;
				break;
			}
		}
		if (info != null) {
			info.mName = String.valueOf(s);
			// New rows stay flagged only as additions; existing groups are marked updated so the
			// unsaved-changes check and the save see the edit.
			if (!info.mIsAdd) {
				info.mIsUpdate = true;
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start,
			int count, int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
