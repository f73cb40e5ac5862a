package com.android.dazhihui.gmasapi;

import android.content.Context;

import com.android.dazhihui.view.login.AccountModel;
import com.pribevik.supportlib.http.NetworkBase;
import com.pribevik.supportlib.http.RequestCallback;

/**
 * 开户接口
 */
public class RegisterApi extends NetworkBase {
    private static String host = "api.service.example"; // url
    private static String service = "register"; // 服务

    public static void registerAccount(Context context, AccountModel accountModel, String accountMode, String accountStatus, RequestCallback observer) {}
    /**
     * The processKey variants take a key instead of an AccountModel. The detail variant also needs
     * certType and certNo.
     */
    public static void registerAccountByKey(Context context, String processKey, RequestCallback observer) {}
    public static void registerAccountDetail(Context context, String processKey, String certType, String certNo, RequestCallback observer) {}
}
