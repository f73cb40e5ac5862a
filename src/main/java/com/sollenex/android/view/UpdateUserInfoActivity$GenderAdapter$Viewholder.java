/*
 * Keeps one gender row's view, label and radio button. It is stored as the row view's tag, so
 * GenderAdapter can rebind a reused row without looking its children up again.
 */
package com.sollenex.android.view;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

class UpdateUserInfoActivity$GenderAdapter$Viewholder {
    final UpdateUserInfoActivity$GenderAdapter genderAdapter;
    TextView mLable;
    RadioButton mRadio;
    View mView;

    UpdateUserInfoActivity$GenderAdapter$Viewholder(UpdateUserInfoActivity$GenderAdapter genderAdapter) {
        this.genderAdapter = genderAdapter;
    }
}
