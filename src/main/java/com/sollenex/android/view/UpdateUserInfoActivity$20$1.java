package com.sollenex.android.view;

import android.content.DialogInterface;
import android.widget.TextView;

/**
 * When the gender dialog is cancelled, the gender label shows whatever userGender holds at that
 * moment.
 */
class UpdateUserInfoActivity$20$1 implements DialogInterface.OnCancelListener {
    final UpdateUserInfoActivity$20 genderClick;

    UpdateUserInfoActivity$20$1(UpdateUserInfoActivity$20 genderClick) {
        this.genderClick = genderClick;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        ((TextView) this.genderClick.activity.findViewById(2131362353)).setText(this.genderClick.activity.userGender);
    }
}
