package com.sollenex.android.view;

import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * For the field passed in, gaining focus moves the caret to the end and hides the wheel, and
 * losing focus closes the soft keyboard.
 */
class UpdateUserInfoActivity$4 implements View.OnFocusChangeListener {
    final UpdateUserInfoActivity activity;
    final EditText val$snEdit;

    UpdateUserInfoActivity$4(UpdateUserInfoActivity this$0, EditText editText) {
        this.activity = this$0;
        this.val$snEdit = editText;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        System.out.println(hasFocus);
        if (hasFocus) {
            this.val$snEdit.setSelection(this.val$snEdit.getText().toString().length());
            this.activity.hideWheel(false);
            // Returning here keeps the keyboard open while the field has focus.
            return;
        }
        ((InputMethodManager) this.activity.getSystemService("input_method")).hideSoftInputFromWindow(v.getWindowToken(), 2);
    }
}
