/*
 * Binds the phone-verification views into fields of a VerifyPhoneNumActivity and later clears
 * them. The constructor looks up six views by id under the given root, and any missing or mistyped
 * one stops binding with an exception. unbind() nulls those fields and the target. A second call
 * throws, so each binding object can be cleared only once.
 */
package com.sollenex.android.common.account;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;

public class VerifyPhoneNumActivity_ViewBinding implements Unbinder {
    /**
     * Non-null until the first unbind(). Null afterwards marks the bindings as cleared.
     */
    private VerifyPhoneNumActivity target;

    @UiThread
    public VerifyPhoneNumActivity_ViewBinding(VerifyPhoneNumActivity verifyPhoneNumActivity, View view) {
        this.target = verifyPhoneNumActivity;
        verifyPhoneNumActivity.mAreaTextView = Utils.findRequiredViewAsType(view, R.id.area, "field 'mAreaTextView'", TextView.class);
        verifyPhoneNumActivity.mPhoneNumberEditText = Utils.findRequiredViewAsType(view, R.id.phoneNumber, "field 'mPhoneNumberEditText'", EditText.class);
        verifyPhoneNumActivity.mNewPwd = Utils.findRequiredViewAsType(view, R.id.new_password, "field 'mNewPwd'", EditText.class);
        verifyPhoneNumActivity.mConfirmPwd = Utils.findRequiredViewAsType(view, R.id.confirm_new_password, "field 'mConfirmPwd'", EditText.class);
        // The code button is checked as a Button, while the other inputs are checked as EditText
        // or TextView.
        verifyPhoneNumActivity.getVerCodeButton = Utils.findRequiredViewAsType(view, R.id.get_verification_code, "field 'getVerCodeButton'", Button.class);
        verifyPhoneNumActivity.mVerifyCodeEditText = Utils.findRequiredViewAsType(view, R.id.verify_code, "field 'mVerifyCodeEditText'", EditText.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        VerifyPhoneNumActivity verifyPhoneNumActivity = this.target;
        if (verifyPhoneNumActivity != null) {
            // The target is cleared first, so a repeated call reaches the exception below.
            this.target = null;
            verifyPhoneNumActivity.mAreaTextView = null;
            verifyPhoneNumActivity.mPhoneNumberEditText = null;
            verifyPhoneNumActivity.mNewPwd = null;
            verifyPhoneNumActivity.mConfirmPwd = null;
            verifyPhoneNumActivity.getVerCodeButton = null;
            verifyPhoneNumActivity.mVerifyCodeEditText = null;
            return;
        }
        throw new IllegalStateException("Bindings already cleared.");
    }
}
