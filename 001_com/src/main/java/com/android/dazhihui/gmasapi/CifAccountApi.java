package com.android.dazhihui.gmasapi;

import android.content.Context;

import com.pribevik.supportlib.http.NetworkBase;
import com.pribevik.supportlib.http.RequestCallback;

/**
 * cif账户接口
 */
public class CifAccountApi extends NetworkBase {
    private static String host = "api.service.example"; // url
    private static String service = "cif_account"; // 服务

    /**
     * The three parameters have no descriptive names, so their order is the only contract with
     * callers.
     */
    public static void requestCifAccount(Context context, String param1, String param2, String param3, RequestCallback observer) {}
}
