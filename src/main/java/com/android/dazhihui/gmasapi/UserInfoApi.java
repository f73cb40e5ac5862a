/*
 * Sends user_info requests for a query, a detailed query and an update. All three put method, key
 * and idNo, and the detail call adds seven more filter strings. Each call serializes its
 * RequestParams and dispatches it to one URL with SdkConfig.token and the caller's observer.
 */
package com.android.dazhihui.gmasapi;

import android.content.Context;

import com.pribevik.supportlib.SdkConfig;
import com.pribevik.supportlib.http.NetworkBase;
import com.pribevik.supportlib.http.RequestCallback;
import com.pribevik.supportlib.http.RequestParams;

/**
 * 用户信息接口
 */
public class UserInfoApi extends NetworkBase {
    private static String host = "api.service.example"; // url
    private static String service = "user_info"; // 服务

    /**
     * 生成userInfo接口所需的key
     */
    public static String buildUserInfoKey(String method, String idNo) {
        return null;
    }

    /**
     * 查询用户信息
     */
    public static void requestUserInfo(Context context, String method, String key, String idNo, RequestCallback observer) {
        RequestParams params = new RequestParams().put("method", method).put("key", key).put("idNo", idNo);
        dispatch(1, context, "https://" + host + "/" + service, params.toString(), SdkConfig.token, null, 0, observer);
    }

    /**
     * 查询用户信息（根据objid）
     */
    public static void requestUserInfoDetail(Context context, String method, String key, String idNo, String objId, String businessType, String instType, String productId, String status, String index, String activeProdType, RequestCallback observer) {
        // Ten keys: the three shared ones plus objId, businessType, instType, productId, status,
        // index and activeProdType, all strings passed as given.
        RequestParams params = new RequestParams().put("method", method).put("key", key).put("idNo", idNo).put("objId", objId).put("businessType", businessType).put("instType", instType).put("productId", productId).put("status", status).put("index", index).put("activeProdType", activeProdType);
        dispatch(1, context, "https://" + host + "/" + service, params.toString(), SdkConfig.token, null, 0, observer);
    }

    /**
     * 更新用户信息
     */
    public static void updateUserInfo(Context context, String method, String key, String idNo, RequestCallback observer) {
        // Sends the same three keys as requestUserInfo to the same URL, so the two build identical
        // bodies for identical arguments.
        RequestParams params = new RequestParams().put("method", method).put("key", key).put("idNo", idNo);
        dispatch(1, context, "https://" + host + "/" + service, params.toString(), SdkConfig.token, null, 0, observer);
    }
}
