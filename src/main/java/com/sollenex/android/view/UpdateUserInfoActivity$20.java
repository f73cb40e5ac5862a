/*
 * Click handler that opens the gender picker. It calls hideWheel(false) and setfocusFalse, then
 * builds an AlertDialog listing male, female and unknown through GenderAdapter. It stores the
 * dialog in activity.dialog so that row clicks can cancel it, and attaches the cancel listener
 * that refreshes the label.
 */
package com.sollenex.android.view;

import android.app.AlertDialog;
import android.view.View;
import com.sollenex.android.R;

class UpdateUserInfoActivity$20 implements View.OnClickListener {
    final UpdateUserInfoActivity activity;

    UpdateUserInfoActivity$20(UpdateUserInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.hideWheel(false);
        this.activity.setfocusFalse();
        // The setAdapter callback is null because the adapter's own row listeners handle picks.
        this.activity.dialog = new AlertDialog.Builder(this.activity).setTitle(R.string.gender_title).setAdapter(new UpdateUserInfoActivity$GenderAdapter(this.activity, new String[]{this.activity.getString(R.string.male), this.activity.getString(R.string.female), this.activity.getString(R.string.unknow_gender)}, this.activity), null).setNegativeButton(R.string.cancel, null).create();
        this.activity.dialog.setOnCancelListener(new UpdateUserInfoActivity$20$1(this));
        this.activity.dialog.show();
    }
}
