/*
 * Runs Weibo single sign-on for an activity and then looks up the signed-in user's screen name.
 * The constructor registers the app with the Weibo SDK, and authorize starts the flow. The SDK
 * result must be fed back through onActivityResult. SsoAuthListener then stores the token, uid and
 * expiry and tells the AuthCompleteListener on the UI thread. fetchUserInfo must follow a
 * completed authorization, because it sends the stored token and uid.
 */
package com.sollenex.android.base.http;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.sina.weibo.sdk.openapi.WBAPIFactory;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.gear.account.AccountApi;

public class WeiboAuthManager implements ThirdPartyAuthorize {

    private long expiresTime;
    private Activity activity = null;
    private IWBAPI ssoHandler = null;
    /**
     * These stay null until SsoAuthListener.onComplete fills accessToken and uid, or until a
     * successful user-info lookup fills screenName.
     */
    private String accessToken = null;
    private String uid = null;
    private String screenName = null;
    private AuthCompleteListener authCompleteListener = null;

    public WeiboAuthManager(Activity activity, AuthCompleteListener listener) {
        this.activity = activity;
        this.authCompleteListener = listener;
        // SSO 授权: the SDK is registered with the app info on the same activity.
        ssoHandler = WBAPIFactory.createWBAPI(this.activity);
        // sinaAppKey, sinaRedirect and sinaScope are not declared in this class and are used
        // unqualified, so they are inherited from ThirdPartyAuthorize.
        ssoHandler.registerApp(this.activity, new AuthInfo(this.activity, sinaAppKey, sinaRedirect, sinaScope));
    }


    public void authorize() {
        ssoHandler.authorize(activity, new SsoAuthListener());
    }

    /**
     * Non-blocking method
     */
    public void fetchUserInfo(final UserInfoCallback callback) {
        AccountApi.getInstance().getWeiboUserInfo(accessToken, uid, new ResponseListener<JsonObject>() {
            @Override
            public void onResponse(JsonObject result) {
                handleUserInfo(result);
            }

            @Override
            public void onErrorResponse(SNBFClientException exception) { }

            public void handleUserInfo(JsonObject result) {
                // The callback fires only when both keys are present; profile_image_url is
                // required but not stored.
                if (result.has("screen_name") && result.has("profile_image_url")) {
                    screenName = result.get("screen_name").getAsString();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onRequestComplete();
                        }
                    });
                }
            }
        });
    }

    /**
     * Passes the activity's result to the SDK through authorizeCallback so it can deliver the
     * outcome to SsoAuthListener. The hosting activity has to call this from its own
     * onActivityResult.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (ssoHandler != null) {
            ssoHandler.authorizeCallback(activity, requestCode, resultCode, data);
        }
    }

    public long getExpiresTime() {
        return expiresTime;
    }

    public String getUid() {
        return uid;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getScreenName() {
        return screenName;
    }

    /**
     * SSO 授权监听器
     */
    class SsoAuthListener implements WbAuthListener {

        @Override
        public void onComplete(final Oauth2AccessToken oauth2AccessToken) {
            accessToken = oauth2AccessToken.getAccessToken();
            uid = oauth2AccessToken.getUid();
            expiresTime = oauth2AccessToken.getExpiresTime();
            // Posting with runOnUiThread makes the listener run on the UI thread, whatever thread
            // the SDK completes on.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    authCompleteListener.onAuthComplete();
                }
            });
        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onError(UiError wbConnectErrorMessage) {
            // An error only shows a toast with the SDK's message; authCompleteListener is not
            // called.
            ToastUtils.show("Auth exception : " + wbConnectErrorMessage.errorMessage);
        }

    }
}
