/*
 * Shows the user's current phone number and leads to changing it. The number comes from the
 * "extra_phone_num" extra, or is fetched from the bind info when that extra is absent. Tapping the
 * change label opens AccountVerificationActivity in mode 3 with the number, then finishes this
 * screen.
 */
package com.sollenex.android.community;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.R;
import com.sollenex.android.base.util.DialogHelper;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.common.account.AccountVerificationActivity;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.gear.account.AccountApi;
import com.sollenex.gear.account.model.AccountSecurityInfo;
import com.sollenex.temp.AppBaseActivity;

public class BindingPhoneNumActivity extends AppBaseActivity {

    private TextView currentPhoneTv;
    private TextView changePhoneTv;

    /**
     * Stays null when there is no extra and the fetched info shows no bound phone; the change
     * screen then receives a null account.
     */
    private String phoneNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_binding_phone_num);

        phoneNum = getIntent().getStringExtra("extra_phone_num");
        LogManager.INSTANCE.debug("onCreate mPhoneNum = " + phoneNum);

        setTitle(getResources().getString(R.string.bind_phone_number));

        initViews();

        // initViews must run first, because both branches write to currentPhoneTv.
        if (phoneNum == null) {
            loadPhoneNum();
        } else {
            currentPhoneTv.setText("当前手机号：" + phoneNum);
        }
    }

    private void initViews() {
        currentPhoneTv = (TextView) findViewById(R.id.tv_current_phone);
        changePhoneTv = (TextView) findViewById(R.id.tv_change_phone_num);
        changePhoneTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The screen finishes after starting verification, so returning from it does not
                // show this screen again.
                Intent intent = new Intent(BindingPhoneNumActivity.this, AccountVerificationActivity.class);
                intent.putExtra("extra_init_mode", 3);
                intent.putExtra("extra_account", phoneNum);
                startActivity(intent);
                finish();
            }
        });
    }

    private void loadPhoneNum() {
        AccountApi.getInstance().getBindInfo(new HostBoundListener<AccountSecurityInfo>(this) {
            @Override
            public void onResponse(AccountSecurityInfo response) {
                handleBindInfo(response);
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                DialogHelper.showErrorDialog(error, BindingPhoneNumActivity.this);
            }


            // The label and number change only when a phone is bound; an error shows a dialog and
            // leaves both unchanged.
            private void handleBindInfo(AccountSecurityInfo statusInfo) {
                if (statusInfo.isPhoneBound()) {
                    phoneNum = statusInfo.getTelephone();
                    currentPhoneTv.setText("当前手机号：" + phoneNum);
                }
            }
        });
    }

}
