package com.android.dazhihui.gmasapi;

import android.content.Context;

import com.pribevik.supportlib.http.NetworkBase;
import com.pribevik.supportlib.http.RequestCallback;

/**
 * expand服务接口
 */
public class ExpandApi extends NetworkBase {
    /**
     * Host and service are private and static, so only this class's own request methods can read
     * them.
     */
    private static String host = "api.service.example"; // url
    private static String service = "expand"; // 服务

    public static void requestExpand(Context context, String accountId, String accountMode, String accountStatus, RequestCallback observer) {}
}
