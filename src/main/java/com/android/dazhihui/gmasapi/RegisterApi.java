/*
 * Sends register-service requests in three forms: a full account model with mode and status, a
 * lookup by processKey, and a processKey with certificate type and number. All go to the same URL
 * through dispatch with the current SdkConfig.token, and each builds its own RequestParams.
 */
package com.android.dazhihui.gmasapi;

import android.content.Context;

import com.android.dazhihui.view.login.AccountModel;
import com.google.gson.Gson;
import com.pribevik.supportlib.SdkConfig;
import com.pribevik.supportlib.http.NetworkBase;
import com.pribevik.supportlib.http.RequestCallback;
import com.pribevik.supportlib.http.RequestParams;

/**
 * 开户接口
 */
public class RegisterApi extends NetworkBase {
    private static String host = "api.service.example"; // url
    private static String service = "register"; // 服务

    public static void registerAccount(Context context, AccountModel accountModel, String accountMode, String accountStatus, RequestCallback observer) {
        // The whole AccountModel is turned into one JSON string by a new Gson and sent as the
        // single accountModel value, so AccountModel's field names become part of that payload.
        RequestParams params = new RequestParams().put("accountModel", new Gson().toJson(accountModel)).put("accountMode", accountMode).put("accountStatus", accountStatus);
        dispatch(1, context, "https://" + host + "/" + service, params.toString(), SdkConfig.token, null, 0, observer);
    }
    /**
     * Sends processKey alone; registerAccountDetail adds certType and certNo to the same key.
     */
    public static void registerAccountByKey(Context context, String processKey, RequestCallback observer) {
        RequestParams params = new RequestParams().put("processKey", processKey);
        dispatch(1, context, "https://" + host + "/" + service, params.toString(), SdkConfig.token, null, 0, observer);
    }
    public static void registerAccountDetail(Context context, String processKey, String certType, String certNo, RequestCallback observer) {
        RequestParams params = new RequestParams().put("processKey", processKey).put("certType", certType).put("certNo", certNo);
        dispatch(1, context, "https://" + host + "/" + service, params.toString(), SdkConfig.token, null, 0, observer);
    }
}
