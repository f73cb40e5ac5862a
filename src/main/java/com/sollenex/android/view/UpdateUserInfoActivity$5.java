/*
 * Focus listener for the description field that works the same way as the sn field's. On gaining
 * focus it puts the cursor after the last character and calls hideWheel(false). On losing focus it
 * hides the soft keyboard for the view's window.
 */
package com.sollenex.android.view;

import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

class UpdateUserInfoActivity$5 implements View.OnFocusChangeListener {
    final UpdateUserInfoActivity activity;
    final EditText descEdit;

    UpdateUserInfoActivity$5(UpdateUserInfoActivity activity, EditText descEdit) {
        this.activity = activity;
        this.descEdit = descEdit;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            this.descEdit.setSelection(this.descEdit.getText().toString().length());
            this.activity.hideWheel(false);
            return;
        }
        ((InputMethodManager) this.activity.getSystemService("input_method")).hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
