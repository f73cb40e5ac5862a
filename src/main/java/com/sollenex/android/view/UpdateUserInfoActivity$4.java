/*
 * Focus listener for the sn text field. On gaining focus it moves the cursor to the end of the
 * text and calls hideWheel(false). On losing focus it hides the soft keyboard for that view's
 * window.
 */
package com.sollenex.android.view;

import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

class UpdateUserInfoActivity$4 implements View.OnFocusChangeListener {
    final UpdateUserInfoActivity activity;
    final EditText snEdit;

    UpdateUserInfoActivity$4(UpdateUserInfoActivity activity, EditText snEdit) {
        this.activity = activity;
        this.snEdit = snEdit;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        System.out.println(hasFocus);
        if (hasFocus) {
            this.snEdit.setSelection(this.snEdit.getText().toString().length());
            this.activity.hideWheel(false);
            // The early return keeps keyboard hiding for focus loss only.
            return;
        }
        ((InputMethodManager) this.activity.getSystemService("input_method")).hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
