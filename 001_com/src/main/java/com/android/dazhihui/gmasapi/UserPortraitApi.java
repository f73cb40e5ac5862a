package com.android.dazhihui.gmasapi;

import android.content.Context;

import com.pribevik.supportlib.http.NetworkBase;
import com.pribevik.supportlib.http.RequestCallback;

/**
 * 查询用户画像接口
 */
public class UserPortraitApi extends NetworkBase {
    private static String host = "api.service.example"; // url
    /**
     * The only request takes a method string and no identity arguments.
     */
    private static String service = "user_portrait"; // 服务

    /**
     * 查询用户画像
     */
    public static void requestUserPortrait(Context context, String method, RequestCallback observer) {}
}
