/*
 * Lets the user change the login password, or set one when extra_is_set_password is true. Set mode
 * hides the old-password row and skips its check. A tap on the submit button validates the trimmed
 * inputs in a fixed order and shows the first problem in a dialog. Only when all checks pass does
 * it call AccountApi.changePassword behind a loading dialog. On success it finishes with RESULT_OK
 * and the passed-in H5Event if there was one, and with result code 5 if there was not.
 */
package com.sollenex.android.common.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.sollenex.android.R;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.http.ObservableCallback;
import com.sollenex.android.base.util.PasswordChecker;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.gear.account.AccountApi;
import com.sollenex.gear.common.js.H5Event;
import com.sollenex.gear.common.net.RequestResult2;
import com.sollenex.temp.AppBaseActivity;

import rx.Subscriber;

public class UpdatePasswordActivity extends AppBaseActivity {
    private EditText confirmPasswordEdit;
    /**
     * Read from extra_event when present. On success it is returned in the result Intent, which
     * decides between RESULT_OK and result code 5.
     */
    private H5Event h5Event;
    /**
     * Decides whether the old password is required and visible. It also picks the title and the
     * success toast text.
     */
    private boolean isSetPassword = false;
    private EditText newPasswordEdit;
    private EditText oldPasswordEdit;
    /**
     * Created once in initViews. Each showMessage call builds and shows a new dialog from it.
     */
    private MaterialDialog.Builder passwordDialogBuilder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getParcelableExtra("extra_event") != null) {
            this.h5Event = (H5Event) getIntent().getParcelableExtra("extra_event");
        }
        setTitle("修改登录密码");
        // Defaults to false when the extra is absent. That gives change mode with the "修改登录密码"
        // title.
        this.isSetPassword = getIntent().getBooleanExtra("extra_is_set_password", false);
        if (this.isSetPassword) {
            setTitle("设置登录密码");
        }
        setContentView(R.layout.account_update_password);
        initViews();
    }

    private void initViews() {
        this.oldPasswordEdit = (EditText) findViewById(R.id.old_password);
        this.newPasswordEdit = (EditText) findViewById(R.id.new_password);
        this.confirmPasswordEdit = (EditText) findViewById(R.id.confirm_new_password);
        this.passwordDialogBuilder = new MaterialDialog.Builder(this);
        findViewById(R.id.login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and stop at the first failure: old password (change mode
                // only), new non-empty, new strong, confirm non-empty, then match. Example: a weak
                // new password shows the strong-password message before confirm is ever looked at.
                if (!UpdatePasswordActivity.this.isSetPassword && UpdatePasswordActivity.this.oldPasswordEdit.getText().toString().trim().equals("")) {
                    UpdatePasswordActivity.this.showMessage("旧密码不能为空");
                    return;
                }
                // Both values are trimmed, so "abc1 " and "abc1" count as equal. The trimmed form
                // is also what submitPasswordUpdate sends.
                String confirmPassword = UpdatePasswordActivity.this.confirmPasswordEdit.getText().toString().trim();
                String newPassword = UpdatePasswordActivity.this.newPasswordEdit.getText().toString().trim();
                if (newPassword.equals("")) {
                    UpdatePasswordActivity.this.showMessage("新密码不能为空");
                } else if (!PasswordChecker.isStrongPassword(newPassword)) {
                    UpdatePasswordActivity updatePasswordActivity = UpdatePasswordActivity.this;
                    updatePasswordActivity.showMessage(updatePasswordActivity.getString(R.string.strong_password));
                } else if (confirmPassword.equals("")) {
                    UpdatePasswordActivity.this.showMessage("确认密码不能为空");
                } else if (!newPassword.equals(confirmPassword)) {
                    UpdatePasswordActivity.this.showMessage("两次输入的密码不一致");
                } else {
                    UpdatePasswordActivity.this.submitPasswordUpdate();
                }
            }
        });
        if (this.isSetPassword) {
            // GONE, so the old-password row takes no space.
            findViewById(R.id.old_password_view).setVisibility(View.GONE);
        } else {
            // A tap on each row moves focus to its input. The row is a larger target than the
            // EditText alone.
            findViewById(R.id.old_password_view).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UpdatePasswordActivity.this.oldPasswordEdit.requestFocus();
                }
            });
        }
        findViewById(R.id.new_password_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpdatePasswordActivity.this.newPasswordEdit.requestFocus();
            }
        });
        findViewById(R.id.confirm_password_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpdatePasswordActivity.this.confirmPasswordEdit.requestFocus();
            }
        });
    }

    /**
     * Reads all three fields again, trimmed. In set mode the hidden old-password field's text is
     * still sent as oldPassword.
     */
    private void submitPasswordUpdate() {
        String oldPassword = this.oldPasswordEdit.getText().toString().trim();
        String confirmPassword = this.confirmPasswordEdit.getText().toString().trim();
        String newPassword = this.newPasswordEdit.getText().toString().trim();
        // The request starts before the loading dialog appears and before the subscriber is
        // attached. The callback object carries the result to that subscriber.
        ObservableCallback<RequestResult2> callback = new ObservableCallback<>(this);
        AccountApi.getInstance().changePassword(oldPassword, newPassword, confirmPassword, callback);
        showLoadingDialog(getString(R.string.loading));
        callback.observeActivity(this).subscribe(new Subscriber() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // A failed request shows the error as a toast and closes the loading dialog. The
                // form stays open for another try.
                ToastUtils.show(e);
                UpdatePasswordActivity.this.dismissLoadingDialog();
            }

            @Override
            public void onNext(Object o) {
                handleResult((RequestResult2) o);
            }

            public void handleResult(RequestResult2 result) {
                // The dialog is dismissed first, so it closes whether the server accepts or
                // rejects the change.
                UpdatePasswordActivity.this.dismissLoadingDialog();
                if (result.getSuccess()) {
                    ToastUtils.show(UpdatePasswordActivity.this.isSetPassword ? "设置成功！" : "修改成功！");
                    if (UpdatePasswordActivity.this.h5Event != null) {
                        Intent data = new Intent();
                        data.putExtra("extra_event", UpdatePasswordActivity.this.h5Event);
                        // Result 0 is sent back with the event, together with RESULT_OK.
                        data.putExtra("extra_event_result", 0);
                        UpdatePasswordActivity.this.setResult(RESULT_OK, data);
                    } else {
                        // Result code 5 goes back to the caller when no H5Event was passed in.
                        UpdatePasswordActivity.this.setResult(5);
                    }
                    UpdatePasswordActivity.this.finish();
                } else if (result.getMessage() != null) {
                    ToastUtils.show(result.getMessage());
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void applyMethodProviderTheme() {
        if (AppEngine.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.applyMethodProviderTheme();
        }
    }

    private void showMessage(String message) {
        // content() sets the text on the shared builder, and show() opens a new dialog each time.
        this.passwordDialogBuilder.content(message).show();
    }
}
