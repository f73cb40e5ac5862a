package com.sollenex.android.common.account.onelogin;

import android.content.Context;

import com.geetest.onelogin.OneLoginHelper;

/**
 * Carrier one-tap sign-in. Without a valid pre-fetched number from the SDK no token can be had,
 * and the failure handler opens the ordinary login screen instead.
 */
public class OneLoginAuthHelper {
    private final int type;

    public interface WakeupPageListener {
        void enableWakeupPage(boolean enable);
    }

    public interface LoginFailureHandler {
        void onLoginFallback();
    }

    public OneLoginAuthHelper(int type) {
        this.type = type;
    }

    public void requestLoginToken(Context context, LoginFailureHandler handler) {
        if (!OneLoginHelper.with().isPreGetTokenResultValidate()) {
            handler.onLoginFallback();
        }
    }

    public void requestLogin(Context context, LoginFailureHandler handler) {
        requestLoginToken(context, handler);
    }
}
