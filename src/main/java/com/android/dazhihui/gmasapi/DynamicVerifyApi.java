/*
 * Wraps the DynamicVerify service in two requests that share one URL and one token. The first
 * sends a tag and a mobile number; the second sends the tag with the verifyCode and hashKey the
 * caller supplies. Both build a RequestParams, serialize it with toString and pass it to the
 * inherited dispatch with SdkConfig.token and the observer, so the two calls differ only in the
 * keys they carry.
 */
package com.android.dazhihui.gmasapi;

import android.content.Context;

import com.pribevik.supportlib.SdkConfig;
import com.pribevik.supportlib.http.NetworkBase;
import com.pribevik.supportlib.http.RequestCallback;
import com.pribevik.supportlib.http.RequestParams;

/**
 * （动态密码）校验码接口
 */
public class DynamicVerifyApi extends NetworkBase {
    private static String host = "api.service.example"; // url
    private static String service = "DynamicVerify"; // 服务

    /**
     * 生成校验码
     */
    public static String buildVerifyCode(String verifyCode, String key) {
        return null;
    }

    /**
     * （获取短信验证码）动态密码校验接口
     */
    public static void requestDynamicVerify(Context context, String tag, String mobile, RequestCallback observer) {
        RequestParams params = new RequestParams().put("tag", tag).put("mobile", mobile);
        dispatch(1, context, "https://" + host + "/" + service, params.toString(), SdkConfig.token, null, 0, observer);
    }

    /**
     * （校验短信验证码）动态密码校验接口
     */
    public static void requestDynamicVerifyWithCode(Context context, String tag, String verifyCode, String hashKey, RequestCallback observer) {
        RequestParams params = new RequestParams().put("tag", tag).put("verifyCode", verifyCode).put("hashKey", hashKey);
        dispatch(1, context, "https://" + host + "/" + service, params.toString(), SdkConfig.token, null, 0, observer);
    }
}
