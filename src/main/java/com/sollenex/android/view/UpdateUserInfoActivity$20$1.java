/*
 * Cancel listener for the gender dialog that copies the activity's userGender into the gender text
 * view. A pick sets userGender and then cancels the dialog, so both a pick and a plain dismiss
 * refresh the label.
 */
package com.sollenex.android.view;

import android.content.DialogInterface;
import android.widget.TextView;
import com.sollenex.android.R;

class UpdateUserInfoActivity$20$1 implements DialogInterface.OnCancelListener {
    final UpdateUserInfoActivity$20 genderClick;

    UpdateUserInfoActivity$20$1(UpdateUserInfoActivity$20 genderClick) {
        this.genderClick = genderClick;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        ((TextView) this.genderClick.activity.findViewById(R.id.update_user_gender_text)).setText(this.genderClick.activity.userGender);
    }
}
