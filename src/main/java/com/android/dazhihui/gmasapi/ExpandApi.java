/*
 * Sends an account's id, mode and status to the expand service. The three strings go into
 * RequestParams under accountId, accountMode and accountStatus, and the serialized text is
 * dispatched with the current SdkConfig.token to the caller's RequestCallback.
 */
package com.android.dazhihui.gmasapi;

import android.content.Context;

import com.pribevik.supportlib.SdkConfig;
import com.pribevik.supportlib.http.NetworkBase;
import com.pribevik.supportlib.http.RequestCallback;
import com.pribevik.supportlib.http.RequestParams;

/**
 * expand服务接口
 */
public class ExpandApi extends NetworkBase {
    private static String host = "api.service.example"; // url
    private static String service = "expand"; // 服务

    public static void requestExpand(Context context, String accountId, String accountMode, String accountStatus, RequestCallback observer) {
        RequestParams params = new RequestParams().put("accountId", accountId).put("accountMode", accountMode).put("accountStatus", accountStatus);
        dispatch(1, context, "https://" + host + "/" + service, params.toString(), SdkConfig.token, null, 0, observer);
    }
}
