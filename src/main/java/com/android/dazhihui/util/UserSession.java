/*
 * Login entry point that reports back through LoginCallback, either with a UserInfoModel on
 * success or with onCancel.
 */
package com.android.dazhihui.util;

import com.android.dazhihui.WindowsManager;
import com.android.dazhihui.model.UserInfoModel;

public class UserSession {

    public interface LoginCallback {
        void onSuccess(UserInfoModel userInfo);

        void onCancel();
    }

    public static void login(WindowsManager windowsManager, LoginCallback callback) {
    }

    /**
     * Returns null in the code shown, so callers must handle a missing token.
     */
    public static String getToken() {
        return null;
    }
}
