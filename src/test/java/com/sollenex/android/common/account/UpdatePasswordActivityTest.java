/*
 * Fills the three password fields on the change-password screen, presses submit and reads the
 * message of the latest dialog.
 */
package com.sollenex.android.common.account;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.sollenex.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Changing the login password: a new password without digits is refused with the strength rule.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdatePasswordActivityTest {

    @Test
    public void aWeakNewPasswordShowsTheStrengthRule() {
        UpdatePasswordActivity activity = Robolectric.buildActivity(UpdatePasswordActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.old_password)).setText("old-pass1");
        ((EditText) activity.findViewById(R.id.new_password)).setText("onlyletters");
        ((EditText) activity.findViewById(R.id.confirm_new_password)).setText("onlyletters");

        // The new password and its confirmation match and the old one is filled, so the refusal
        // comes from the new password having no digits.
        activity.findViewById(R.id.login).performClick();

        // getLatestDialog returns the last dialog shown, and the cast relies on the screen using a
        // MaterialDialog.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.strong_password), dialog.getContentView().getText().toString());
    }
}
