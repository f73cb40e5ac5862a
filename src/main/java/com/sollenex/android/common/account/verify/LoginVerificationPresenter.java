/*
 * Sends and checks the verification codes of AccountVerificationActivity and logs in with them,
 * each call going through the AccountApi singleton. The code-sending calls share CodeSentListener,
 * which starts the screen's countdown on success and toasts the server's message otherwise. The
 * SMS check hands its raw result to activity.onVerifyResult. Both logins share LoginListener,
 * which saves the session, broadcasts LOGGED_IN and closes the screen. In every path a network
 * error ends in ToastUtils.showError. start and destroy do nothing, so the only state is the
 * activity reference.
 */
package com.sollenex.android.common.account.verify;

import android.app.Activity;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.common.account.AccountVerificationActivity;
import com.sollenex.android.common.account.callback.AccountCallbacks;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.fund.commonlib.fundutils.ChannelTagUtils;
import com.sollenex.gear.account.AccountApi;
import com.sollenex.gear.account.AccountSession;
import com.sollenex.gear.account.model.LoginResult2;
import com.sollenex.gear.common.net.RequestResult2;
import com.sollenex.temp.classes.Presenter;

/**
 * The requests of AccountVerificationActivity. A sent code starts the screen's countdown, a
 * checked code comes back through onVerifyResult, and a login with a code saves the session,
 * tells the app (LOGGED_IN) and closes the screen with RESULT_OK.
 */
public class LoginVerificationPresenter implements Presenter, AccountCallbacks.AccountListener {

    /**
     * Client credentials, passed unchanged to both login requests, phone and email.
     */
    private static final String CLIENT_ID = "YOUR_CLIENT_ID";
    private static final String CLIENT_SECRET = "YOUR_CLIENT_SECRET";

    /**
     * The screen that every listener reports back to; each listener is built with it and calls its
     * methods from the responses.
     */
    private final AccountVerificationActivity activity;

    public LoginVerificationPresenter(AccountVerificationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void start() {
    }

    @Override
    public void destroy() {
    }

    @Override
    public void onVerifyResult(final String areaCode, final String phone, boolean voice) {
        // Sends a code to areaCode and phone, with voice passed through as the delivery flag; the
        // listener keeps areaCode and phone so the countdown starts for the same number.
        AccountApi.getInstance().sendVoiceVerificationCode(areaCode, phone, voice,
                AccountSession.getInstance().getAccessToken(), new CodeSentListener(areaCode, phone));
    }

    @Override
    public void onBindSuccess(String areaCode, String phone) {
        // Always asks for the voice variant (voice = true) for the bound number.
        onVerifyResult(areaCode, phone, true);
    }

    @Override
    public void showError(String mail) {
        // Sends an email code; the listener's areaCode is null, so the countdown gets (null,
        // mail).
        AccountApi.getInstance().sendEmailVerificationCode(mail, AccountSession.getInstance().getAccessToken(),
                new CodeSentListener(null, mail));
    }

    @Override
    public void onOAuthComplete(String code, String phone, String areaCode, String action, String token) {
        // Checks the entered SMS code; the result goes straight to activity.onVerifyResult whether
        // it succeeded or not, and the screen decides what to show.
        AccountApi.getInstance().verifySmsCode(areaCode, phone, code, token, action, null,
                new HostBoundListener<RequestResult2>(activity) {
                    @Override
                    public void onResponse(RequestResult2 result) {
                        activity.onVerifyResult(result);
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException error) {
                        ToastUtils.showError(error);
                    }
                });
    }

    @Override
    public void onLoginSuccess(String areaCode, String phone, String code) {
        // Phone login with the code; the boolean and the three nulls are fixed arguments, and the
        // app's channel tag goes along with the client credentials.
        AccountApi.getInstance().loginByTelephoneAuto(areaCode, phone, code, false, null, null, null,
                CLIENT_ID, CLIENT_SECRET, ChannelTagUtils.getAppTag(), new LoginListener());
    }

    @Override
    public void onSuccess(String mail, String code) {
        // Email login with the same credentials and channel tag, ending in the same LoginListener
        // as the phone login.
        AccountApi.getInstance().loginByEmail(mail, code, ChannelTagUtils.getAppTag(), CLIENT_ID, CLIENT_SECRET,
                new LoginListener());
    }

    /**
     * The shared end of both logins.
     */
    private class LoginListener extends HostBoundListener<LoginResult2> {
        LoginListener() {
            super(activity);
        }

        @Override
        public void onResponse(LoginResult2 result) {
            // The session is saved before LOGGED_IN is sent, so the save has already run by the
            // time the broadcast is queued.
            AccountSession.getInstance().saveLogonResult(result);
            LocalBroadcastManager.getInstance(activity.getApplicationContext())
                    .sendBroadcast(new Intent("com.sollenex.android.intent.action.LOGGED_IN"));
            // RESULT_OK tells whoever started this activity that the login happened; finish then
            // closes the verification screen.
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }

        @Override
        public void onErrorResponse(SNBFClientException error) {
            // On failure the screen stays open with a toast, so the user can try again.
            ToastUtils.showError(error);
        }
    }

    /**
     * The shared listener of the code-sending calls; it remembers where the code went.
     */
    private class CodeSentListener extends HostBoundListener<RequestResult2> {
        private final String areaCode;
        private final String account;

        CodeSentListener(String areaCode, String account) {
            super(activity);
            this.areaCode = areaCode;
            this.account = account;
        }

        @Override
        public void onResponse(RequestResult2 result) {
            // A response can come back with success false; then only the server's message is shown
            // and no countdown starts.
            if (result.getSuccess()) {
                activity.startCountdown(areaCode, account);
            } else {
                ToastUtils.showToast(result.getMessage());
            }
        }

        @Override
        public void onErrorResponse(SNBFClientException error) {
            ToastUtils.showError(error);
        }
    }
}
