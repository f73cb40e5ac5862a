// Stand-in for the live room's IM login client (the live demo's login client on Tencent's IM SDK,
// which the app keeps under its own package and no registry serves): there is no live IM, so login
// never succeeds and the callback always gets an error.
package com.sollenex.android.live.biz.api;

import android.content.Context;

import com.sollenex.android.live.biz.common.callback.LiveCallbacks;

public class ApiClient {


    private static final ApiClient INSTANCE = new ApiClient();

    private ApiClient() {
    }

    public static ApiClient getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
    }

    public void login(String userId, String password, LiveCallbacks.ResponseCallback callback) {
        if (callback != null) {
            callback.onError(-1, "no live IM service");
        }
    }
}
