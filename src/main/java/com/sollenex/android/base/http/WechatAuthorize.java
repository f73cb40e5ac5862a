/*
 * Gets a WeChat authorization code for binding an account, then trades that code for the user's
 * token, ids and nickname. authorize() registers a local receiver and sends the auth request. The
 * receiver stores the code in a field and tells codeListener. login() reads that field, so it has
 * any code to send only after codeListener has fired. It fills the remaining fields in two chained
 * requests, which the getters then expose. cancel() removes the receiver; authorize() calls it
 * first, so repeated calls keep at most one receiver registered.
 */
package com.sollenex.android.base.http;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.JsonObject;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.gear.account.AccountApi;
import com.sollenex.gear.util.JsonFieldReader;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat authorization for binding an account. authorize() asks WeChat for a code, which comes
 * back as the local broadcast "wechat_intent_login" (extra "code", as the sign-in screens read
 * it) and is reported to the code listener; login() exchanges the code for WeChat's token and
 * reads the user's nickname.
 */
public class WechatAuthorize implements ThirdPartyAuthorize {
    private final Activity activity;
    private final AuthCompleteListener codeListener;
    private final IWXAPI api;
    /**
     * Non-null only while a receiver is registered, from authorize() until cancel().
     */
    private BroadcastReceiver codeReceiver;

    /**
     * Written by the receiver and read by login(); it keeps the last non-empty-or-empty value
     * broadcast.
     */
    private String code;
    private String accessToken;
    private String openId;
    private String unionId;
    /**
     * Holds the "expires_in" value as the token response gives it, with no conversion to an
     * absolute time.
     */
    private long expiresTime;
    private String refreshToken;
    private String nickname;

    public WechatAuthorize(Activity activity, AuthCompleteListener codeListener) {
        this.activity = activity;
        this.codeListener = codeListener;
        // wxAppId is the app id the same instance registers in authorize() and sends in login();
        // true is the SDK's signature-check flag.
        this.api = WXAPIFactory.createWXAPI(activity, wxAppId, true);
    }

    public boolean isInstalled() {
        return api.isWXAppInstalled();
    }

    public void authorize() {
        // Drops any receiver left from an earlier call, so a second broadcast is not delivered
        // twice.
        cancel();
        codeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                code = intent.getStringExtra("code");
                // A broadcast without a code stores that empty value but stays silent, and the
                // receiver remains registered for a later broadcast.
                if (!TextUtils.isEmpty(code)) {
                    codeListener.onAuthComplete();
                }
            }
        };
        LocalBroadcastManager.getInstance(activity).registerReceiver(codeReceiver, new IntentFilter("wechat_intent_login"));
        // Registers the app id with the WeChat client before the request that needs it.
        api.registerApp(wxAppId);
        SendAuth.Req req = new SendAuth.Req();
        req.scope = wxAppScope;
        // The state string travels with the request and WeChat hands it back with the response.
        req.state = "bind";
        api.sendReq(req);
    }

    /**
     * Exchanges the received code for the token, then reads the nickname; the listener hears of
     * it once both are in. A failed request is shown and the listener is not called.
     */
    public void login(AuthCompleteListener listener) {
        // Sends whatever code the last broadcast stored, so this only makes sense after
        // codeListener has been told.
        AccountApi.getInstance().getWeixinAccessToken(code, wxAppId, wxAppSecret, new ResponseListener<JsonObject>() {
            @Override
            public void onResponse(JsonObject token) {
                accessToken = JsonFieldReader.getString(token, "access_token");
                openId = JsonFieldReader.getString(token, "openid");
                unionId = JsonFieldReader.getString(token, "unionid");
                expiresTime = JsonFieldReader.getLong(token, "expires_in");
                refreshToken = JsonFieldReader.getString(token, "refresh_token");
                // The user-info request needs the token and openid from the first response, which
                // is why it is nested inside it.
                AccountApi.getInstance().getWeixinUserInfo(accessToken, openId, new ResponseListener<JsonObject>() {
                    @Override
                    public void onResponse(JsonObject info) {
                        nickname = JsonFieldReader.getString(info, "nickname");
                        // Called only here, so by the time the listener runs every getter returns
                        // values from this login.
                        listener.onAuthComplete();
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException error) {
                        // Token fields from the first step are already set here, while nickname
                        // keeps its earlier value.
                        ToastUtils.showError(error);
                    }
                });
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                ToastUtils.showError(error);
            }
        });
    }

    /** Stops waiting for WeChat's code. */
    public void cancel() {
        if (codeReceiver != null) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(codeReceiver);
            // Clearing the field makes a second cancel() a no-op instead of unregistering twice.
            codeReceiver = null;
        }
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getOpenId() {
        return openId;
    }

    public String getUnionId() {
        return unionId;
    }

    public long getExpiresTime() {
        return expiresTime;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getNickname() {
        return nickname;
    }
}
