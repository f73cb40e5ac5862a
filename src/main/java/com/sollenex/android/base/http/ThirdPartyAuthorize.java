/*
 * Holds the app ids, secrets, scopes and redirect values for third-party login, read from string
 * resources, plus the callback interfaces that the authorizers use.
 */
package com.sollenex.android.base.http;

import com.sollenex.android.R;
import com.sollenex.android.commonui.util.ResourceUtil;

/**
 * 第三方授权的公共配置与回调接口
 */
public interface ThirdPartyAuthorize {
    /**
     * Interface fields are static and final and are set once, when one of them is first read, so
     * ResourceUtil must be able to read resources by then.
     */
    String wxAppId = ResourceUtil.getString(R.string.WX_APP_ID);

    String wxAppSecret = ResourceUtil.getString(R.string.WX_APP_SECRET);

    String wxAppScope = ResourceUtil.getString(R.string.WX_APP_SCOPE);

    String wxMiniProgramId = ResourceUtil.getString(R.string.WX_MINI_PROGRAM_ID);

    String sinaAppKey = ResourceUtil.getString(R.string.SINA_APP_KEY);

    String sinaSecret = ResourceUtil.getString(R.string.SINA_SECRET);

    String sinaRedirect = ResourceUtil.getString(R.string.SINA_REDIRECT);

    String sinaScope = ResourceUtil.getString(R.string.SINA_SCOPE);

    String tencentAppKey = ResourceUtil.getString(R.string.TENCENT_APP_KEY);

    String tencentAppScope = ResourceUtil.getString(R.string.TENCENT_APP_SCOPE);

    /**
     * Carries no data; listeners read results through the authorizer's getters, such as
     * getAuthCode or getAccessToken.
     */
    interface AuthCompleteListener {
        void onAuthComplete();
    }

    interface AuthErrorListener {
        void onAuthError(Exception exception);
    }

    interface UserInfoCallback {
        void onRequestComplete();
    }

}
