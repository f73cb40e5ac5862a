/*
 * Groups three calls on the joint_account service: list, detail and submit. All target the same
 * URL, built from host and service, and differ only in the parameter keys they send. Each builds a
 * fresh RequestParams, serializes it and hands it to dispatch with SdkConfig.token and the
 * caller's observer; nothing is kept between calls.
 */
package com.android.dazhihui.gmasapi;

import android.content.Context;

import com.pribevik.supportlib.SdkConfig;
import com.pribevik.supportlib.http.NetworkBase;
import com.pribevik.supportlib.http.RequestCallback;
import com.pribevik.supportlib.http.RequestParams;

/**
 * 联办业务接口
 */
public class JointAccountApi extends NetworkBase {
    private static String host = "api.service.example"; // url
    private static String service = "joint_account"; // 服务

    /**
     * 请求我的联办业务列表
     */
    public static void requestJointAccount(Context context, String servSerialno, String productName, String mobile, RequestCallback observer) {
        RequestParams params = new RequestParams().put("servSerialno", servSerialno).put("productName", productName).put("mobile", mobile);
        dispatch(1, context, "https://" + host + "/" + service, params.toString(), SdkConfig.token, null, 0, observer);
    }

    /**
     * 请求联办详情
     */
    public static void requestJointAccountDetail(Context context, String servSerialno, String applySn, String productId, String mobile, RequestCallback observer) {
        // Detail sends the same servSerialno and mobile keys as the list call and adds applySn and
        // productId, four keys in all.
        RequestParams params = new RequestParams().put("servSerialno", servSerialno).put("applySn", applySn).put("productId", productId).put("mobile", mobile);
        dispatch(1, context, "https://" + host + "/" + service, params.toString(), SdkConfig.token, null, 0, observer);
    }

    /**
     * 提交联办信息
     */
    public static void submitJointAccount(Context context, String applySn, String productId, String mobile, String userName, RequestCallback observer) {
        // Submission drops servSerialno and sends userName alongside the applySn, productId and
        // mobile keys.
        RequestParams params = new RequestParams().put("applySn", applySn).put("productId", productId).put("mobile", mobile).put("userName", userName);
        dispatch(1, context, "https://" + host + "/" + service, params.toString(), SdkConfig.token, null, 0, observer);
    }
}
