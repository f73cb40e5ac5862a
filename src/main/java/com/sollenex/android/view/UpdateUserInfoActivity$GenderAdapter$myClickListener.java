/*
 * Click listener bound to one gender label. A click stores that label as the activity's userGender
 * and cancels the dialog, and the dialog's cancel listener then shows the new value.
 */
package com.sollenex.android.view;

import android.view.View;

class UpdateUserInfoActivity$GenderAdapter$myClickListener implements View.OnClickListener {
    final UpdateUserInfoActivity$GenderAdapter adapter;
    String mItem;

    public UpdateUserInfoActivity$GenderAdapter$myClickListener(UpdateUserInfoActivity$GenderAdapter adapter, String item) {
        this.adapter = adapter;
        this.mItem = item;
    }

    @Override
    public void onClick(View v) {
        this.adapter.activity.userGender = this.mItem;
        this.adapter.activity.dialog.cancel();
    }
}
