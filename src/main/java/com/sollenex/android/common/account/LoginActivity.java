/*
 * Runs the login screen: onCreate picks the starting mode from the intent and the stored
 * preference, shows the matching input module and wires every button. login() checks the visible
 * fields and sends one of three AccountApi requests, all answered by loginListener. Success is
 * reported through the LOGGED_IN local broadcast rather than directly: this screen's own requests
 * and ThirdAuthHelper's third-party sign-ins both send it, and loggedInReceiver turns it into
 * RESULT_OK and finish(). The mode field is shared by showMode, login and the listener, which
 * stores it so the next visit reopens in the same mode.
 */
package com.sollenex.android.common.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.common.UrlRouter;
import com.sollenex.android.common.widget.AccountAutoTextView;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.fund.commonlib.fundutils.ChannelTagUtils;
import com.sollenex.gear.account.AccountApi;
import com.sollenex.gear.account.AccountSession;
import com.sollenex.gear.account.model.LoginResult2;
import com.sollenex.gear.common.net.RequestResult2;
import com.sollenex.temp.AppBaseActivity;

import butterknife.ButterKnife;

/**
 * The login screen. "extra_mode" 4 (the default) logs in with the phone number and an sms code,
 * 2 with an account (phone number or user name) and its password; the mode last used is kept
 * unless "extra_ignore_storage_mode" is set. WeChat, Weibo and QQ sign in through ThirdAuthHelper.
 * A login saves the result and the requests' Cookie, sends the LOGGED_IN broadcast and finishes with
 * RESULT_OK. 忘记密码 opens the password recovery.
 */
public class LoginActivity extends AppBaseActivity {
    /**
     * The two mode values. showMode and login treat any value other than MODE_ACCOUNT as the
     * phone-and-code mode.
     */
    public static final int MODE_ACCOUNT = 2;
    public static final int MODE_PHONE = 4;

    /** The client placeholders the tree's other sign-in requests send. */
    private static final String CLIENT_ID = "YOUR_CLIENT_ID";
    private static final String CLIENT_SECRET = "YOUR_CLIENT_SECRET";
    /**
     * Preference file shared by onCreate, saveLastWay and loginListener. last_mode holds the mode
     * of the last successful login here, and last_way holds the third-party platform tapped last
     * ("weixin", "sina" or "qq").
     */
    private static final String PREFS = "login_activity";
    private static final String KEY_MODE = "last_mode";
    private static final String KEY_LAST_WAY = "last_way";

    RelativeLayout mSkyContainer;
    ImageView mLogoView;
    ImageView mProfileBgView;
    View mLoginAreaCodeContainer;
    TextView mLoginAreaCodeText;
    AccountAutoTextView mLoginAccount;
    EditText mLoginPassword;
    TextView mForgetPassword;
    ImageView mClearAccount;
    View mRegisterNumberStartContainer;
    TextView mRegisterNumberStartText;
    TextView mRegisterCodeSend;
    EditText mRegisterName;
    EditText mRegisterPassword;
    AccountAutoTextView mRegisterPhoneNumber;
    ImageView mRegisterClearAccount;
    EditText mRegisterCode;
    LinearLayout mNameAndPasswordLayout;
    View mLoginMore;
    View mLoginMoreNormal;
    View mLoginWithAccount;
    View mLoginShortcut;
    TextView mLoginOutside;
    TextView mButtonNext;
    ImageView mButtonBack;
    View mAgreeContainer;
    View mAgree;
    View mSina;
    View mQQ;
    View mWechat;
    ImageView mLastByWeixin;
    ImageView mLastBySina;
    ImageView mLastByQQ;
    TextView mServiceAgreeView;
    LinearLayout mRegisterModule;
    LinearLayout mLoginModule;
    LinearLayout mVerifyCodeLayout;
    EditText mVerifyCode;
    ImageView mVerifyCodeImage;

    /**
     * The current mode. Only showMode writes it, so it matches the module on screen; login() reads
     * it, and loginListener stores it.
     */
    private int mode;
    private ThirdAuthHelper thirdAuthHelper;
    /**
     * Posts the code-button countdown ticks. onDestroy removes its callbacks so no tick touches
     * the button after the screen is gone.
     */
    private final Handler handler = new Handler();

    /**
     * WeChat's authorization answer arrives as a local broadcast rather than an activity result,
     * so it is forwarded to the helper here.
     */
    private final BroadcastReceiver wechatLoginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            thirdAuthHelper.handleLoginIntent(intent);
        }
    };

    /**
     * Every successful login ends here, whether it came from loginListener or from
     * ThirdAuthHelper, since both send LOGGED_IN. This receiver is what closes the screen with
     * RESULT_OK.
     */
    private final BroadcastReceiver loggedInReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LoginActivity.this.setResult(RESULT_OK);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);
        thirdAuthHelper = new ThirdAuthHelper(this);
        SharedPreferences prefs = getSharedPreferences(PREFS, MODE_PRIVATE);
        // Mode resolution. With no extra (0), the stored mode wins, falling back to MODE_PHONE.
        // With an extra, the stored mode still wins unless extra_ignore_storage_mode is true, and
        // the extra is only the fallback. Example: extra 2 with nothing stored gives 2; extra 2
        // with 4 stored and the flag false gives 4; the same with the flag true gives 2.
        mode = getIntent().getIntExtra("extra_mode", 0);
        if (mode == 0 || !getIntent().getBooleanExtra("extra_ignore_storage_mode", false)) {
            mode = prefs.getInt(KEY_MODE, mode == 0 ? MODE_PHONE : mode);
        }
        // Marks the platform tapped last. An empty value, from nothing stored or from last_way
        // being cleared by a password or code login, hides all three marks.
        String lastWay = prefs.getString(KEY_LAST_WAY, "");
        mLastByWeixin.setVisibility("weixin".equals(lastWay) ? View.VISIBLE : View.GONE);
        mLastBySina.setVisibility("sina".equals(lastWay) ? View.VISIBLE : View.GONE);
        mLastByQQ.setVisibility("qq".equals(lastWay) ? View.VISIBLE : View.GONE);
        // The captcha row and the name-and-password rows start hidden, and nothing in this screen
        // shows them.
        mVerifyCodeLayout.setVisibility(View.GONE);
        mNameAndPasswordLayout.setVisibility(View.GONE);
        // Both area code labels get the same fixed country code; areaCode() later strips the plus
        // from this text before sending it.
        mLoginAreaCodeText.setText(R.string.country_code_cn);
        mRegisterNumberStartText.setText(R.string.country_code_cn);
        showMode(mode);

        mButtonBack.setOnClickListener(v -> onBackPressed());
        mLoginOutside.setOnClickListener(v -> onBackPressed());
        mLoginWithAccount.setOnClickListener(v -> showMode(MODE_ACCOUNT));
        mLoginShortcut.setOnClickListener(v -> showMode(MODE_PHONE));
        mClearAccount.setOnClickListener(v -> mLoginAccount.setText(""));
        mRegisterClearAccount.setOnClickListener(v -> mRegisterPhoneNumber.setText(""));
        mRegisterCodeSend.setOnClickListener(v -> sendCode());
        mButtonNext.setOnClickListener(v -> login());
        mForgetPassword.setOnClickListener(v -> startActivity(new Intent(this, GetbackPasswordActivity.class)));
        mAgree.setOnClickListener(v -> v.setSelected(!v.isSelected()));
        mServiceAgreeView.setOnClickListener(v -> UrlRouter.open(getString(R.string.service_agreement_url), this));
        // The platform is saved as the last way before its SDK starts, so the mark shows on the
        // next visit even if this sign-in never completes.
        mWechat.setOnClickListener(v -> {
            saveLastWay("weixin");
            thirdAuthHelper.loginWechat();
        });
        mSina.setOnClickListener(v -> {
            saveLastWay("sina");
            thirdAuthHelper.loginWeibo();
        });
        mQQ.setOnClickListener(v -> {
            saveLastWay("qq");
            thirdAuthHelper.loginQq();
        });
        // Registered on the application context's LocalBroadcastManager, which outlives this
        // activity, so onDestroy must unregister both receivers.
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(getApplicationContext());
        broadcasts.registerReceiver(wechatLoginReceiver, new IntentFilter("wechat_intent_login"));
        broadcasts.registerReceiver(loggedInReceiver, new IntentFilter("com.sollenex.android.intent.action.LOGGED_IN"));
    }

    /**
     * Switches between the two modules and shows the link to the other mode. Storing the mode here
     * keeps login() in step with what the user sees.
     */
    private void showMode(int mode) {
        this.mode = mode;
        boolean phone = mode != MODE_ACCOUNT;
        mRegisterModule.setVisibility(phone ? View.VISIBLE : View.GONE);
        mLoginModule.setVisibility(phone ? View.GONE : View.VISIBLE);
        mLoginWithAccount.setVisibility(phone ? View.VISIBLE : View.GONE);
        mLoginShortcut.setVisibility(phone ? View.GONE : View.VISIBLE);
    }

    /**
     * apply() writes in the background; the value is only read again on a later onCreate.
     */
    private void saveLastWay(String way) {
        getSharedPreferences(PREFS, MODE_PRIVATE).edit().putString(KEY_LAST_WAY, way).apply();
    }

    /** The area code as the server takes it: the digits without the "+". */
    private static String areaCode(TextView view) {
        // Example: a label reading "+1 " gives "1", because the plus is removed first and the
        // remaining text is then trimmed.
        return view.getText().toString().replace("+", "").trim();
    }

    private String phone() {
        return mRegisterPhoneNumber.getText().toString().trim();
    }

    /**
     * Uses only the phone-mode fields, the register area code label and phone box. On success the
     * code button counts down 60 seconds. A failed result shows the server's message, and a client
     * or network error is reported through ToastUtils.showError.
     */
    private void sendCode() {
        if (TextUtils.isEmpty(phone())) {
            ToastUtils.showToast(R.string.empty_phone_number);
            return;
        }
        AccountApi.getInstance().sendVoiceVerificationCode(areaCode(mRegisterNumberStartText), phone(), false,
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

    /** The code button waits 60 seconds before another code may be asked for. */
    private void startCountdown() {
        VerifyPhoneNumActivity.startCountdown(handler, mRegisterCodeSend, 60);
    }

    private void login() {
        // Volley sends no form value that is null: the unused captcha fields go empty.
        String sid = ChannelTagUtils.getAppTag();
        if (mode == MODE_ACCOUNT) {
            String account = mLoginAccount.getText().toString().trim();
            // The password is not trimmed, so spaces typed into it are sent as part of it; the
            // account is trimmed.
            String password = mLoginPassword.getText().toString();
            if (TextUtils.isEmpty(account)) {
                ToastUtils.showToast(R.string.login_empty_account);
                return;
            }
            if (TextUtils.isEmpty(password)) {
                ToastUtils.showToast(R.string.empty_password);
                return;
            }
            // loginListener dismisses this dialog on both success and error; validation failures
            // return before it is shown.
            showRequestingDialog();
            // An all-digit account is taken as a phone number and sent with the login area code;
            // anything else is sent as a user name. Example: "12345" goes to loginByTelephone and
            // "ann42" to loginByUsername. An empty account never reaches this point because of the
            // check above.
            if (TextUtils.isDigitsOnly(account)) {
                AccountApi.getInstance().loginByTelephone(account, areaCode(mLoginAreaCodeText), password, "", "",
                        "", "", CLIENT_ID, CLIENT_SECRET, sid, loginListener);
            } else {
                AccountApi.getInstance().loginByUsername(account, password, "", sid, CLIENT_ID, CLIENT_SECRET, "",
                        "", "", loginListener);
            }
        } else {
            String code = mRegisterCode.getText().toString().trim();
            if (TextUtils.isEmpty(phone())) {
                ToastUtils.showToast(R.string.empty_phone_number);
                return;
            }
            if (TextUtils.isEmpty(code)) {
                ToastUtils.showToast(R.string.login_empty_code);
                return;
            }
            showRequestingDialog();
            AccountApi.getInstance().loginByTelephoneAuto(areaCode(mRegisterNumberStartText), phone(), code, false, null,
                    null, null, CLIENT_ID, CLIENT_SECRET, sid, loginListener);
        }
    }

    /**
     * Shared by all three login requests. On success it stores the current mode and clears
     * last_way before saving the result. It does not finish the screen itself; it sends LOGGED_IN,
     * which loggedInReceiver handles.
     */
    private final HostBoundListener<LoginResult2> loginListener = new HostBoundListener<LoginResult2>(this) {
        @Override
        public void onResponse(LoginResult2 result) {
            dismissLoadingDialog();
            // Clearing last_way means that after a password or code login, no third-party mark
            // shows on the next visit.
            getSharedPreferences(PREFS, MODE_PRIVATE).edit().putInt(KEY_MODE, mode).putString(KEY_LAST_WAY, "").apply();
            AccountSession.getInstance().saveLogonResult(result);
            ApiManager.getInstance().updateCookie();
            // The broadcast is sent last, after the result is saved and updateCookie is called.
            // LocalBroadcastManager delivers it later on the main thread, so the screen finishes
            // after this method returns.
            LocalBroadcastManager.getInstance(getApplicationContext())
                    .sendBroadcast(new Intent("com.sollenex.android.intent.action.LOGGED_IN"));
        }

        @Override
        public void onErrorResponse(SNBFClientException error) {
            dismissLoadingDialog();
            ToastUtils.showError(error);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // QQ and Weibo answer through activity results, so each result is handed to the helper,
        // which passes it to whichever platform was started.
        thirdAuthHelper.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Stops any pending countdown tick first, then unregisters both receivers so the
        // application-wide broadcast manager keeps no reference to this activity.
        handler.removeCallbacksAndMessages(null);
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(getApplicationContext());
        broadcasts.unregisterReceiver(wechatLoginReceiver);
        broadcasts.unregisterReceiver(loggedInReceiver);
        super.onDestroy();
    }
}
