/*
 * Sends one request to the cif_account service. The three caller strings go into a RequestParams
 * under the keys param1, param2 and param3. The serialized parameters, the current SdkConfig.token
 * and the caller's RequestCallback are then passed to the inherited dispatch call.
 */
package com.android.dazhihui.gmasapi;

import android.content.Context;

import com.pribevik.supportlib.SdkConfig;
import com.pribevik.supportlib.http.NetworkBase;
import com.pribevik.supportlib.http.RequestCallback;
import com.pribevik.supportlib.http.RequestParams;

/**
 * cif账户接口
 */
public class CifAccountApi extends NetworkBase {
    private static String host = "api.service.example"; // url
    private static String service = "cif_account"; // 服务

    public static void requestCifAccount(Context context, String param1, String param2, String param3, RequestCallback observer) {
        RequestParams params = new RequestParams().put("param1", param1).put("param2", param2).put("param3", param3);
        dispatch(1, context, "https://" + host + "/" + service, params.toString(), SdkConfig.token, null, 0, observer);
    }
}
