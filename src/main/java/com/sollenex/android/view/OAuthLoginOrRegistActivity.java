/*
 * Adds Weibo and QQ sign-in to the sign-up screens. Subclasses call mSsoHandler.authorize with an
 * AuthDialogListener, or use mTencent with a QQSSOIUiListener. Each listener turns the token the
 * SDK returns into a login call on AccountApi. The Weibo answer comes back through
 * onActivityResult, which forwards it to the IWBAPI instance that started the sign-in. Both logins
 * share loginListener, which stores the result, broadcasts the logged-in action locally and closes
 * the screen; SDK and login errors show as toasts, and a cancel does nothing.
 */
package com.sollenex.android.view;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.fund.commonlib.fundutils.ChannelTagUtils;
import com.sollenex.gear.account.AccountSession;
import com.sollenex.gear.account.model.LoginResult2;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.sina.weibo.sdk.openapi.WBAPIFactory;
import com.sollenex.gear.account.AccountApi;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * Base of the older sign-up screen (PhoneNumberInputActivity) that offers Weibo and QQ sign-in:
 * the two SDKs' handles and listeners. A token the SDK hands back signs in through the newer
 * AccountApi, as common.account.ThirdAuthHelper does.
 */
public class OAuthLoginOrRegistActivity extends BaseActivity {
    /** The app keys and client placeholders the tree's other sign-in requests send. */
    private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
    private static final String WEIBO_APP_KEY = "YOUR_WEIBO_APP_KEY";
    private static final String WEIBO_REDIRECT = "https://api.weibo.com/oauth2/default.html";
    private static final String CLIENT_ID = "YOUR_CLIENT_ID";
    private static final String CLIENT_SECRET = "YOUR_CLIENT_SECRET";

    protected Tencent mTencent;
    protected SsoHandler mSsoHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The QQ handle is created for every screen, whether or not QQ sign-in is used.
        mTencent = Tencent.createInstance(QQ_APP_ID, getApplicationContext());
        // The handler holds no SDK instance yet; authorize creates one.
        mSsoHandler = new SsoHandler();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // api stays null until authorize has run, so results of other requests pass through
        // untouched.
        if (mSsoHandler.api != null) {
            mSsoHandler.api.authorizeCallback(this, requestCode, resultCode, data);
        }
    }

    /**
     * Whether the QQ app is installed (QQ's own sign-in page is used otherwise).
     */
    protected boolean isInstalledQQ() {
        try {
            // Asking for package info with no flags only tests whether the package is present;
            // NameNotFoundException is the not-installed answer.
            getPackageManager().getPackageInfo("com.tencent.mobileqq", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Weibo's single sign-on.
     */
    protected class SsoHandler {
        IWBAPI api;

        public void authorize(WbAuthListener listener) {
            // Each call makes and registers a new IWBAPI and replaces the field, so
            // onActivityResult forwards to the instance from the latest authorize.
            api = WBAPIFactory.createWBAPI(OAuthLoginOrRegistActivity.this);
            api.registerApp(OAuthLoginOrRegistActivity.this,
                    new AuthInfo(OAuthLoginOrRegistActivity.this, WEIBO_APP_KEY, WEIBO_REDIRECT, "all"));
            api.authorize(OAuthLoginOrRegistActivity.this, listener);
        }
    }

    /**
     * Weibo's answer: its token signs in.
     */
    protected class AuthDialogListener implements WbAuthListener {
        @Override
        public void onComplete(Oauth2AccessToken token) {
            // The Weibo access token, user id, refresh token and expiry time are passed as the SDK
            // gives them; the three empty strings fill the remaining arguments.
            AccountApi.getInstance().loginWithWeibo(ChannelTagUtils.getAppTag(), token.getAccessToken(), token.getUid(), token.getRefreshToken(),
                    token.getExpiresTime(), false, CLIENT_ID, CLIENT_SECRET, "", "", "", loginListener());
        }

        @Override
        public void onError(com.sina.weibo.sdk.common.UiError error) {
            Toast.makeText(OAuthLoginOrRegistActivity.this, error.errorMessage, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel() {
        }
    }

    /**
     * QQ's answer: its token signs in.
     */
    protected class QQSSOIUiListener implements IUiListener {
        @Override
        public void onComplete(Object response) {
            // QQ hands back a JSONObject; optString and optLong give an empty string or 0 for a
            // missing field instead of throwing.
            JSONObject token = (JSONObject) response;
            AccountApi.getInstance().loginWithQq(ChannelTagUtils.getAppTag(), token.optString("access_token"), token.optString("openid"), QQ_APP_ID,
                    token.optLong("expires_in"), false, CLIENT_ID, CLIENT_SECRET, "", "", "", loginListener());
        }

        @Override
        public void onError(UiError error) {
            Toast.makeText(OAuthLoginOrRegistActivity.this, error.errorMessage, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel() {
        }
    }

    ResponseListener<LoginResult2> loginListener() {
        return new ResponseListener<LoginResult2>() {
            @Override
            public void onResponse(LoginResult2 result) {
                // The session is saved before the broadcast, so receivers of the logged-in action
                // already see the new login.
                AccountSession.getInstance().saveLogonResult(result);
                LocalBroadcastManager.getInstance(OAuthLoginOrRegistActivity.this)
                        .sendBroadcast(new Intent("com.sollenex.android.intent.action.LOGGED_IN"));
                // Closing the screen is the only signal of success here; no activity result is
                // set.
                finish();
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                Toast.makeText(OAuthLoginOrRegistActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        };
    }
}
