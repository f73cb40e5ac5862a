/*
 * Lets the user change their password, either by entering the old password or, after a
 * verification code step, by phone number and area code only. The mode and the phone details
 * arrive as intent extras in onCreate, and the mode decides which fields are shown and which API
 * call is made. Submitting checks the fields on the UI thread, then runs UpdatePasswordTask to
 * call the password API in the background. On success, and on back press in code mode, the user is
 * sent to the phone login screen with the phone details.
 */
package com.sollenex.android.view;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.sollenex.android.R;
import com.sollenex.android.SnowBallApplication;
import com.sollenex.android.api.SnowBallClient;
import com.sollenex.android.util.ErrorHandler;

public class UpdatePasswordActivity extends BaseActivity {
    public static final int BY_PASSWORD = 1;
    public static final int BY_VERIFICATION_CODE = 2;

    public static final String EXTRA_UPDATE_BY = "extra_update_by";
    public static final String EXTRA_VERIFICATION_CODE = "extra_verification_code";

    /**
     * Set from the EXTRA_UPDATE_BY extra and falls back to BY_PASSWORD when the extra is absent.
     * Any value other than BY_VERIFICATION_CODE is treated as password mode.
     */
    int updateBy = BY_PASSWORD;

    private String verificationCode = null;
    /**
     * These and areaCode come from intent extras and may be null if the caller omits them. They
     * are used by the code-based API call and passed on to the login screen.
     */
    String phoneNumber = null;
    String areaCode = null;

    EditText mOldPasswordEditText;
    EditText mNewPasswordEditText;
    EditText mConfirmPasswordEditText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that it is in place when the window is built.
        setTheme(R.style.Theme_White);

        super.onCreate(savedInstanceState);

        updateBy = getIntent().getIntExtra(EXTRA_UPDATE_BY, BY_PASSWORD);
        phoneNumber = getIntent().getStringExtra("extra_phone_number");
        areaCode = getIntent().getStringExtra("extra_area_code");
        setContentView(R.layout.update_password_view);

        // This must run after setContentView, because findViewById only finds views once the
        // layout is inflated.
        ensureUi();

        setTitle("修改密码");
    }

    private void ensureUi() {
        mOldPasswordEditText = (EditText) findViewById(R.id.old_password_edittext);
        mNewPasswordEditText = (EditText) findViewById(R.id.new_password_edittext);
        mConfirmPasswordEditText = (EditText) findViewById(R.id.confirm_new_password_edittext);

        if(updateBy == BY_VERIFICATION_CODE) {
            findViewById(R.id.old_password_layout).setVisibility(View.GONE);

            View newPasswordLayout = findViewById(R.id.new_password_layout);
            // Padding is saved first because setting a background drawable can replace the view's
            // padding with the drawable's own. Restoring it afterwards keeps the row's spacing.
            int topPadding = newPasswordLayout.getPaddingTop();
            int bottomPadding = newPasswordLayout.getPaddingBottom();
            int leftPadding = newPasswordLayout.getPaddingLeft();
            int rightPadding = newPasswordLayout.getPaddingRight();
            newPasswordLayout.setBackgroundResource(R.drawable.edit_view_bg);
            newPasswordLayout.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
        }

        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String oldPassword = mOldPasswordEditText.getText().toString().trim();
                final String confirmNewPassword = mConfirmPasswordEditText.getText().toString().trim();
                final String newPassword = mNewPasswordEditText.getText().toString().trim();
                // The checks run in order and only the first failure shows a toast. The old
                // password is required only in password mode. For example, new "abc" with confirm
                // "abd" passes the empty checks and fails on the mismatch.
                if(updateBy!=BY_VERIFICATION_CODE&&oldPassword.equals("")) {
                    Toast.makeText(UpdatePasswordActivity.this, "旧密码不能为空", Toast.LENGTH_SHORT).show();
                } else if(newPassword.equals("")) {
                    Toast.makeText(UpdatePasswordActivity.this, "新密码不能为空", Toast.LENGTH_SHORT).show();
                } else if(confirmNewPassword.equals("")) {
                    Toast.makeText(UpdatePasswordActivity.this, "确认密码不能为空", Toast.LENGTH_SHORT).show();
                } else if(!newPassword.equals(confirmNewPassword)) {
                    Toast.makeText(UpdatePasswordActivity.this, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
                } else {
                    // A new task is created on every submit because an AsyncTask instance can be
                    // executed only once.
                    new UpdatePasswordTask().execute();
                }
            }
        });

        // Tapping anywhere on a row moves focus to that row's field.
        findViewById(R.id.old_password_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOldPasswordEditText.requestFocus();
            }
        });
        findViewById(R.id.new_password_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mNewPasswordEditText.requestFocus();
            }
        });
        findViewById(R.id.confirm_new_password_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mConfirmPasswordEditText.requestFocus();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // In code mode, leaving the screen also opens the login screen.
        if(updateBy==BY_VERIFICATION_CODE) {
            intentToLogin();
        }
    }

    class UpdatePasswordTask extends AsyncTask<Void, Void, Boolean> {
        private Exception mReason = null;

        @Override
        protected void onPreExecute() {
            showProgressDialog(getString(R.string.submitting));
        }

        @Override
        protected Boolean doInBackground(Void... args) {
            Boolean successful = false;

            // The fields are read and trimmed again here, in the same way as in the submit check.
            final String oldPassword = mOldPasswordEditText.getText().toString().trim();
            final String confirmNewPassword = mConfirmPasswordEditText.getText().toString().trim();
            final String newPassword = mNewPasswordEditText.getText().toString().trim();

            SnowBallClient snowBallClient = ((SnowBallApplication) getApplication()).getRequestManager();
            try {
                // Password mode sends old, new and confirmed passwords. Code mode instead sends
                // the user agent, area code and phone number with the new passwords.
                if(updateBy != BY_VERIFICATION_CODE) {
                    successful=snowBallClient.passwordApi.updatePassword(oldPassword,newPassword,confirmNewPassword);
                } else {
                    successful=snowBallClient.passwordApi.updatePasswordByCode(SnowBallApplication.getUserAgent(),
                            areaCode,phoneNumber,newPassword,confirmNewPassword);
                }
            } catch (Exception e) {
                // The exception is kept for onPostExecute, which runs on the UI thread and reports
                // it through ErrorHandler.
                mReason = e;
                successful = false;
            }
            return successful;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (mReason != null) {
                ErrorHandler.handle(UpdatePasswordActivity.this, mReason);
            } else {
                // The null check guards the unboxing of the Boolean result.
                if(result != null && result) {
                    Toast.makeText(UpdatePasswordActivity.this, "修改成功！", Toast.LENGTH_SHORT).show();
                    intentToLogin();
                }
            }
            // The dialog is dismissed on every path: error, success or a false result.
            dismissProgressDialog();
        }

    }

    final void intentToLogin() {
        Intent intent = new Intent(getApplicationContext(), LoginByPhoneNumberActivity.class);
        // CLEAR_TOP removes the activities above an existing login screen in the task, so that
        // screen is reused rather than stacked again.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        intent.putExtra("extra_phone_number", phoneNumber);
        intent.putExtra("extra_area_code", areaCode);
        startActivity(intent);
    }

    private ProgressDialog mProgressDialog;
}
