/*
 * Sends one request to the user_portrait service carrying only the caller's method string. It is
 * serialized through RequestParams and dispatched with the current SdkConfig.token to the caller's
 * RequestCallback.
 */
package com.android.dazhihui.gmasapi;

import android.content.Context;

import com.pribevik.supportlib.SdkConfig;
import com.pribevik.supportlib.http.NetworkBase;
import com.pribevik.supportlib.http.RequestCallback;
import com.pribevik.supportlib.http.RequestParams;

/**
 * 查询用户画像接口
 */
public class UserPortraitApi extends NetworkBase {
    private static String host = "api.service.example"; // url
    private static String service = "user_portrait"; // 服务

    /**
     * 查询用户画像
     */
    public static void requestUserPortrait(Context context, String method, RequestCallback observer) {
        RequestParams params = new RequestParams().put("method", method);
        dispatch(1, context, "https://" + host + "/" + service, params.toString(), SdkConfig.token, null, 0, observer);
    }
}
