package com.sollenex.android.view;

import android.content.DialogInterface;
import android.widget.TextView;

/**
 * When the gender dialog is cancelled, the gender label shows whatever userGender holds at that
 * moment.
 */
class UpdateUserInfoActivity$20$1 implements DialogInterface.OnCancelListener {
    final UpdateUserInfoActivity$20 this$1;

    UpdateUserInfoActivity$20$1(UpdateUserInfoActivity$20 this$1) {
        this.this$1 = this$1;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        ((TextView) this.this$1.activity.findViewById(2131362353)).setText(this.this$1.activity.userGender);
    }
}
