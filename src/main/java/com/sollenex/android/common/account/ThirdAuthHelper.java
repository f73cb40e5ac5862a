/*
 * Runs WeChat, Weibo and QQ sign-in for the screen passed in. Each login method starts the
 * platform's SDK, and the SDK's answer comes back by a different route: WeChat through
 * handleLoginIntent, and QQ and Weibo through their listeners, fed by handleActivityResult. Each
 * route then makes one AccountApi.loginWith* call, and all of them are answered by the shared
 * loginListener, which saves the result and sends LOGGED_IN. The tencent and weibo fields stay
 * null until their login method runs, and handleActivityResult forwards only to the ones that have
 * been created.
 */
package com.sollenex.android.common.account;

import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.JsonObject;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.sina.weibo.sdk.openapi.WBAPIFactory;
import com.sollenex.android.R;
import com.sollenex.android.base.http.ThirdPartyAuthorize;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.fund.commonlib.fundutils.ChannelTagUtils;
import com.sollenex.gear.account.AccountApi;
import com.sollenex.gear.account.AccountSession;
import com.sollenex.gear.account.model.LoginResult2;
import com.sollenex.gear.util.JsonFieldReader;
import com.sollenex.temp.AppBaseActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * Sign-in through WeChat, Weibo or QQ (the my tab). The platform's SDK authorizes first: WeChat
 * answers with a code through the "wechat_intent_login" broadcast (handleLoginIntent), QQ through
 * onActivityResult (handleActivityResult), Weibo through its listener. The platform's token then
 * signs in at the server (AccountApi.loginWith*); the result is saved and the login broadcast
 * goes out. A platform whose app is not on the device says so and nothing is sent.
 * The unused captcha fields go empty: Volley sends no null form value.
 */
public class ThirdAuthHelper implements ThirdPartyAuthorize {
    /** The client placeholders the tree's other sign-in requests send. */
    private static final String CLIENT_ID = "YOUR_CLIENT_ID";
    private static final String CLIENT_SECRET = "YOUR_CLIENT_SECRET";

    /**
     * The host screen, used as the SDKs' context, for strings and for sending the LOGGED_IN
     * broadcast.
     */
    private final AppBaseActivity activity;
    /**
     * Kept after loginQq and loginWeibo run so that handleActivityResult can pass later results to
     * them.
     */
    private Tencent tencent;
    private IWBAPI weibo;

    public ThirdAuthHelper(AppBaseActivity activity) {
        this.activity = activity;
    }

    public void loginWechat() {
        // The installed check comes before registerApp, so nothing is registered or sent when
        // WeChat is missing. The request's state is fixed to "login".
        IWXAPI api = WXAPIFactory.createWXAPI(activity, wxAppId, true);
        if (!api.isWXAppInstalled()) {
            ToastUtils.showToast(R.string.tip_without_wechat);
            return;
        }
        api.registerApp(wxAppId);
        SendAuth.Req req = new SendAuth.Req();
        req.scope = wxAppScope;
        req.state = "login";
        api.sendReq(req);
    }

    /**
     * WeChat's answer: its code is exchanged for WeChat's token, which signs in.
     */
    public void handleLoginIntent(Intent intent) {
        // Only WeChat's code is read from the answer; without a code, the answer is ignored
        // without any message.
        String code = intent.getStringExtra("code");
        if (TextUtils.isEmpty(code)) {
            return;
        }
        // Two steps: AccountApi first exchanges the code for WeChat's token, then the token,
        // openid, unionid, refresh token and lifetime sign in at the server. A failure at either
        // step shows an error toast.
        AccountApi.getInstance().getWeixinAccessToken(code, wxAppId, wxAppSecret, new ResponseListener<JsonObject>() {
            @Override
            public void onResponse(JsonObject token) {
                AccountApi.getInstance().loginWithWeixin(ChannelTagUtils.getAppTag(),
                        JsonFieldReader.getString(token, "access_token"), JsonFieldReader.getString(token, "openid"),
                        JsonFieldReader.getString(token, "unionid"), JsonFieldReader.getString(token, "refresh_token"),
                        JsonFieldReader.getLong(token, "expires_in"), false, CLIENT_ID, CLIENT_SECRET, "", "", "",
                        loginListener);
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                ToastUtils.showError(error);
            }
        });
    }

    public void loginWeibo() {
        // A new Weibo client is made on each tap and kept in the field for authorizeCallback.
        weibo = WBAPIFactory.createWBAPI(activity);
        if (!weibo.isWBAppInstalled()) {
            ToastUtils.showToast(R.string.tip_without_weibo);
            return;
        }
        weibo.registerApp(activity, new AuthInfo(activity, sinaAppKey, sinaRedirect, sinaScope));
        weibo.authorize(activity, new WbAuthListener() {
            @Override
            public void onComplete(Oauth2AccessToken token) {
                // The SDK's token, uid, refresh token and expiry time are passed to the server as
                // they are.
                AccountApi.getInstance().loginWithWeibo(ChannelTagUtils.getAppTag(), token.getAccessToken(), token.getUid(),
                        token.getRefreshToken(), token.getExpiresTime(), false, CLIENT_ID, CLIENT_SECRET, "", "", "",
                        loginListener);
            }

            @Override
            public void onError(com.sina.weibo.sdk.common.UiError error) {
                ToastUtils.showToast(error.errorMessage);
            }

            // Cancelling on either platform does nothing: no toast and no request.
            @Override
            public void onCancel() {
            }
        });
    }

    public void loginQq() {
        // There is no up-front check for QQ; a missing app comes back as an error in qqListener.
        tencent = Tencent.createInstance(tencentAppKey, activity);
        tencent.login(activity, tencentAppScope, qqListener);
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (tencent != null) {
            // Each platform that has been started receives every result. QQ answers through
            // qqListener, and Weibo through the listener given to authorize.
            Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
        }
        if (weibo != null) {
            weibo.authorizeCallback(activity, requestCode, resultCode, data);
        }
    }

    private final IUiListener qqListener = new IUiListener() {
        @Override
        public void onComplete(Object response) {
            // optString and optLong give "" and 0 for missing fields, so a partial answer is still
            // sent to the server. The QQ app key is also sent as one of the request's fields.
            JSONObject token = (JSONObject) response;
            AccountApi.getInstance().loginWithQq(ChannelTagUtils.getAppTag(), token.optString("access_token"),
                    token.optString("openid"), tencentAppKey, token.optLong("expires_in"), false, CLIENT_ID, CLIENT_SECRET,
                    "", "", "", loginListener);
        }

        @Override
        public void onError(UiError error) {
            // ERROR_QQ_NOT_INSTALLED shows the app's own tip; any other error shows the SDK's
            // message.
            ToastUtils.showToast(error.errorCode == Tencent.ERROR_QQ_NOT_INSTALLED
                    ? activity.getString(R.string.tip_without_qq) : error.errorMessage);
        }

        @Override
        public void onCancel() {
        }
    };

    /**
     * No loading dialog is shown for these requests. After this broadcast, LoginActivity's
     * loggedInReceiver finishes the screen.
     */
    private final ResponseListener<LoginResult2> loginListener = new ResponseListener<LoginResult2>() {
        @Override
        public void onResponse(LoginResult2 result) {
            AccountSession.getInstance().saveLogonResult(result);
            LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("com.sollenex.android.intent.action.LOGGED_IN"));
        }

        @Override
        public void onErrorResponse(SNBFClientException error) {
            ToastUtils.showError(error);
        }
    };
}
