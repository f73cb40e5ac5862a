/*
 * Handles the add-group button by appending a blank editable row at the end of the activity's
 * list, or showing a limit message once the list is full.
 */
package com.sollenex.android.view;

import android.view.View;
import android.widget.Toast;

import com.sollenex.android.R;

class AddGroupClickListener implements View.OnClickListener {

    final ManageGroupInfoActivity activity;

    AddGroupClickListener(ManageGroupInfoActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        // The current row count is also the position for the new row; with 11 rows already present
        // the toast shows instead.
        if (activity.mGroupViewList.size() < 11) {
            activity.addViewToContainer(activity.mGroupViewList.size(), null);
        } else {
            Toast.makeText(activity.mContext,
                    R.string.max_group_info, Toast.LENGTH_SHORT)
                    .show();
        }
    }
}
