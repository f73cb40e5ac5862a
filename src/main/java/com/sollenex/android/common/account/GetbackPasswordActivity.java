/*
 * Requests a password reset for an email address. The button reads the trimmed address and, if it
 * is non-empty, first fetches a token with fixed client credentials, then calls findPassword with
 * the address and that token. The shared listener reports the outcome in a dialog. A loading
 * dialog is shown once the chain starts, and whichever callback ends the chain dismisses it.
 */
package com.sollenex.android.common.account;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.sollenex.android.R;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.gear.account.AccountApi;
import com.sollenex.gear.util.JsonFieldReader;
import com.sollenex.temp.AppBaseActivity;

public class GetbackPasswordActivity extends AppBaseActivity {



    @Override
    protected void applyMethodProviderTheme() {
        super.applyMethodProviderTheme();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.account_getback_password);
        setTitle("找回密码");

        findViewById(R.id.getback_password_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String email = ((EditText)findViewById(R.id.email_input)).getText().toString().trim();
                // An empty address does nothing: no request is sent and no message is shown.
                if (email.equals("")){
                    return;
                }
                // Built first but used only as the callback of the second request, which runs only
                // after the token arrives.
                HostBoundListener<JsonObject> listener = new HostBoundListener<JsonObject>(GetbackPasswordActivity.this) {
                    @Override
                    public void onResponse(JsonObject response ) {
                        onGetbackResult(response);
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException error) {
                        dismissLoadingDialog();
                        ToastUtils.showError(error);
                    }

                    public void onGetbackResult(JsonObject response){
                        dismissLoadingDialog();

                        String msg;
                        // A success value of false, or the false default from the reader, shows
                        // the generic request-failed text.
                        if (JsonFieldReader.getBoolean(response, "success", false)){
                            msg = getString(R.string.tip_getback_password);
                        }
                        else{
                            msg = getString(R.string.request_failed);
                        }

                        // Both outcomes use the same dialog; only the positive button closes the
                        // screen, and cancel leaves it open for another attempt.
                        new MaterialDialog.Builder(GetbackPasswordActivity.this)
                                .title(R.string.tip)
                                .content(msg)
                                .positiveText(R.string.confirm)
                                .negativeText(R.string.cancel)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        GetbackPasswordActivity.this.finish();
                                    }
                                })
                                .show();
                    }
                };

                // The token request runs first, and its success callback sends findPassword with
                // the captured email.
                AccountApi.getInstance().fetchPasswordToken("YOUR_CLIENT_ID",
                        "YOUR_CLIENT_SECRET",
                        new HostBoundListener<String>(GetbackPasswordActivity.this){
                            @Override
                            public void onResponse(String response) {
                                onTokenReceived(response);
                            }

                            public void onTokenReceived(String token){
                                AccountApi.getInstance().findPassword(email,token,listener);
                            }

                            @Override
                            public void onErrorResponse(SNBFClientException error) {
                                dismissLoadingDialog();
                                ToastUtils.showError(error);
                            }
                        });

                // Shown right after the token request is dispatched; the error callbacks and the
                // final result handler dismiss it.
                showRequestingDialog();
            }
        });
    }
}
