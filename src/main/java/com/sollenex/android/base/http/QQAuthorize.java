/*
 * Runs QQ login through the Tencent SDK and keeps the access token, expiry, open id and nickname.
 * The constructor creates the Tencent instance from tencentAppKey and registers
 * TencentAuthReceiver. login registers the receiver again if needed and starts the SDK login with
 * loginListener; the hosting activity must forward onActivityResult so the SDK can deliver the
 * result to that listener. Both loginListener and the receiver store the token and call the
 * complete listener, after which requestUserInfo can fetch the nickname using the token set on the
 * Tencent instance.
 */
package com.sollenex.android.base.http;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.sollenex.android.base.util.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * QQ授权
 */
public class QQAuthorize implements ThirdPartyAuthorize {

    private Activity activity = null;
    private Tencent tencent = null;

    private String accessToken = null;
    private long expiresIn;

    private String openId = null;

    private String nickname = null;
    private AuthCompleteListener authCompleteListener = null;
    private AuthCompleteListener secondaryAuthListener = null;

    public class TencentAuthReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads the raw extra, keeps only the text after #, and scans its &-separated pairs;
            // the scan stops at expires_in, so pairs after it are ignored. Example:
            // x#access_token=T&expires_in=3600 gives accessToken T and expiresIn 3600.
            String hashStr = intent.getExtras().getString("raw");
            hashStr = hashStr.substring(hashStr.indexOf("#") + 1);
            String[] paramList = hashStr.split("\\&");

            for (String s : paramList) {
                if (s.startsWith("access_token=")) {
                    accessToken = s.split("\\=")[1].trim();
                } else if (s.startsWith("expires_in=")) {
                    expiresIn = Long.parseLong(s.split("\\=")[1].trim());
                    break;
                }
            }

            // The listener fires whenever the field is non-null, which includes a token kept from
            // an earlier login; the receiver is then unregistered and cleared so that
            // registerReceiver can create a new one.
            if (accessToken != null) {
                authCompleteListener.onAuthComplete();
                try {
                    if (activity != null) {
                        activity.unregisterReceiver(receiver);
                        receiver = null;
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    private TencentAuthReceiver receiver = null;

    public QQAuthorize(Activity activity, AuthCompleteListener authCompleteListener) {
        this.authCompleteListener = authCompleteListener;
        this.activity = activity;
        // tencentAppKey is one of the ThirdPartyAuthorize interface constants.
        this.tencent = Tencent.createInstance(tencentAppKey, activity);
        registerReceiver();
    }

    private void registerReceiver() {
        // Guarded so that repeated login calls do not register a second receiver while one is
        // still held.
        if (receiver != null)
            return;

        receiver = new TencentAuthReceiver();
        IntentFilter filter = new IntentFilter();
        activity.registerReceiver(receiver, filter);
    }

    public void login() {
        registerReceiver();
        tencent.login(activity, "all", loginListener);
    }

    /**
     * The catch absorbs the exception Android throws when a receiver is not registered, so
     * onError, onCancel and the JSON failure path can all call this without checking state first.
     */
    private void unregisterAuthReceiver() {
        try {
            if (activity != null && receiver != null) {
                activity.unregisterReceiver(receiver);
                receiver = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Uses the token held by the Tencent instance, so loginListener must have set the open id and
     * token first. The callback fires on success, error, cancel and parse failure alike, but
     * nickname changes only when the JSON has one, so getNickname may still return null
     * afterwards.
     */
    public void requestUserInfo(final UserInfoCallback callback) {
        QQToken mQQToken = tencent.getQQToken();

        UserInfo info = new UserInfo(activity, mQQToken);
        info.getUserInfo(new IUiListener() {
            @Override
            public void onComplete(Object o) {
                try {
                    JSONObject json = (JSONObject) o;
                    nickname = json.getString("nickname");
                    if (callback != null)
                        callback.onRequestComplete();
                } catch (Exception e) {
                    if (callback != null)
                        callback.onRequestComplete();
                }
            }

            @Override
            public void onError(UiError uiError) {
                if (callback != null)
                    callback.onRequestComplete();
            }

            @Override
            public void onCancel() {
                if (callback != null)
                    callback.onRequestComplete();
            }
        });
    }

    protected IUiListener loginListener = new IUiListener() {
        @Override
        public void onComplete(Object o) {
            try {
                JSONObject json = (JSONObject) o;
                accessToken = json.getString("access_token");
                expiresIn = json.getLong("expires_in");
                openId = json.getString("openid");
                // Setting the open id and token on the Tencent instance is what lets
                // requestUserInfo build its QQToken later.
                tencent.setOpenId(openId);
                tencent.setAccessToken(accessToken, String.valueOf(expiresIn));
                authCompleteListener.onAuthComplete();

                // 注销广播
                try {
                    if (activity != null) {
                        // Unlike unregisterAuthReceiver, this leaves the receiver field set, so a
                        // later registerReceiver call returns early without registering again.
                        activity.unregisterReceiver(receiver);
                    }
                } catch (Exception e) {
                }

            } catch (JSONException e) {
                // Only JSON errors are caught here; the toast shows the error and the receiver is
                // removed.
                ToastUtils.showError(e);
                unregisterAuthReceiver();
            }
        }

        @Override
        public void onError(UiError uiError) {
            ToastUtils.show(uiError.errorDetail + "-" + uiError.errorMessage);
            unregisterAuthReceiver();
        }

        @Override
        public void onCancel() {
            unregisterAuthReceiver();
        }
    };

    /**
     * Must be called from the hosting activity's onActivityResult; the SDK then calls onComplete,
     * onError or onCancel on loginListener.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getOpenId() {
        return openId;
    }

    public long getExpiresIn() {
        return expiresIn;
    }

    public String getNickname() {
        return nickname;
    }
}
