/*
 * Lets the user request a code for a phone number, then submit the number, the code and a new
 * password entered twice. requestVerifyCode starts a 30-second countdown on success. submit checks
 * the fields locally, sends resetPasswordByTelephone with the session's access token, and finishes
 * with RESULT_OK only when the server reports success. The static startCountdown is shared with
 * LoginActivity; each caller passes its own Handler and clears it in its own onDestroy.
 */
package com.sollenex.android.common.account;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.gear.account.AccountApi;
import com.sollenex.gear.account.AccountSession;
import com.sollenex.gear.common.net.RequestResult2;
import com.sollenex.temp.AppBaseActivity;

import butterknife.ButterKnife;

/**
 * The "/verify_phone_num" route: verifies a phone number with an sms code and sets the account's
 * password with it (an account bound only to an email, extra_int_verify_phone_intent 3).
 */
public class VerifyPhoneNumActivity extends AppBaseActivity {

    TextView mAreaTextView;
    EditText mPhoneNumberEditText;
    EditText mNewPwd;
    EditText mConfirmPwd;
    Button getVerCodeButton;
    EditText mVerifyCodeEditText;

    /**
     * Posts this screen's countdown ticks; onDestroy removes them.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_phone_num);
        ButterKnife.bind(this);
        setTitle(R.string.verify_phone_title);
        // The area code label is fixed to one country code and is sent as displayed, including the
        // plus sign.
        mAreaTextView.setText(R.string.country_code_cn);
        getVerCodeButton.setOnClickListener(v -> requestVerifyCode());
        findViewById(R.id.verify_phone_submit).setOnClickListener(v -> submit());
    }

    private String phone() {
        return mPhoneNumberEditText.getText().toString().trim();
    }

    private void requestVerifyCode() {
        if (TextUtils.isEmpty(phone())) {
            ToastUtils.showToast(R.string.verify_phone_empty);
            return;
        }
        // If the server rejects the request, its message is shown and the button stays enabled for
        // another try; only success starts the countdown.
        AccountApi.getInstance().sendVoiceVerificationCode(mAreaTextView.getText().toString(), phone(), false,
                AccountSession.getInstance().getAccessToken(), new HostBoundListener<RequestResult2>(this) {
                    @Override
                    public void onResponse(RequestResult2 result) {
                        if (result.getSuccess()) {
                            startCountdown();
                        } else {
                            ToastUtils.showToast(result.getMessage());
                        }
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException error) {
                        ToastUtils.showError(error);
                    }
                });
    }

    /** The code button waits 30 seconds before another code may be asked for. */
    private void startCountdown() {
        startCountdown(handler, getVerCodeButton, 30);
    }

    /** Disables the code button and counts it down; at zero it can ask for a code again. */
    static void startCountdown(final Handler handler, final TextView button, final int seconds) {
        // Expects seconds of at least 1, because the runnable stops only when its count reaches
        // exactly zero. Trace for 3: the button shows 3 at once, 2 after one second, 1 after two,
        // and is enabled again after three, so it stays disabled for the given number of seconds.
        // Each tick reposts the same runnable, whose countdown field carries the count between
        // ticks.
        button.setEnabled(false);
        button.setText(ResourceUtil.getFormattedString(R.string.second_after, seconds));
        handler.postDelayed(new Runnable() {
            private int countdown = seconds;

            @Override
            public void run() {
                countdown--;
                if (countdown == 0) {
                    button.setEnabled(true);
                    button.setText(R.string.get_verify_code);
                } else {
                    button.setText(ResourceUtil.getFormattedString(R.string.second_after, countdown));
                    handler.postDelayed(this, 1000);
                }
            }
        }, 1000);
    }

    private void submit() {
        String code = mVerifyCodeEditText.getText().toString().trim();
        String password = mNewPwd.getText().toString();
        // Fields are checked in order: any empty field first, then a mismatch between the two
        // passwords. The passwords are compared untrimmed, so "ab" and "ab " count as different.
        if (TextUtils.isEmpty(phone()) || TextUtils.isEmpty(code) || TextUtils.isEmpty(password)) {
            ToastUtils.showToast(R.string.verify_phone_empty);
            return;
        }
        if (!password.equals(mConfirmPwd.getText().toString())) {
            ToastUtils.showToast(R.string.verify_phone_password_mismatch);
            return;
        }
        showRequestingDialog();
        // Both password entries are sent. The dialog is dismissed on every answer, and the screen
        // closes only on a successful result.
        AccountApi.getInstance().resetPasswordByTelephone(AccountSession.getInstance().getAccessToken(),
                mAreaTextView.getText().toString(), phone(), password, mConfirmPwd.getText().toString(), code,
                new HostBoundListener<RequestResult2>(this) {
                    @Override
                    public void onResponse(RequestResult2 result) {
                        dismissLoadingDialog();
                        if (result.getSuccess()) {
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            ToastUtils.showToast(result.getMessage());
                        }
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException error) {
                        dismissLoadingDialog();
                        ToastUtils.showError(error);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
