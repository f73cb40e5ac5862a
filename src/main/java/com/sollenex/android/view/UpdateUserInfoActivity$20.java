package com.sollenex.android.view;

import android.app.AlertDialog;
import android.view.View;

/**
 * Opens the gender picker dialog with three choices.
 */
class UpdateUserInfoActivity$20 implements View.OnClickListener {
    final UpdateUserInfoActivity activity;

    UpdateUserInfoActivity$20(UpdateUserInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The wheel is hidden and focus cleared first, so the picker is the only active input.
        this.activity.hideWheel(false);
        this.activity.setfocusFalse();
        // Row clicks are handled by the adapter's own listeners, so setAdapter gets no listener.
        this.activity.dialog = new AlertDialog.Builder(this.activity).setTitle(2131558606).setAdapter(new UpdateUserInfoActivity$GenderAdapter(this.activity, new String[]{this.activity.getString(2131558604), this.activity.getString(2131558603), this.activity.getString(2131558605)}, this.activity), null).setNegativeButton(2131558491, null).create();
        // Picking an item cancels the dialog, so this listener also applies the selection to the
        // label.
        this.activity.dialog.setOnCancelListener(new UpdateUserInfoActivity$20$1(this));
        this.activity.dialog.show();
    }
}
