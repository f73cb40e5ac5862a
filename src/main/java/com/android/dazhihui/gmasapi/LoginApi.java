/*
 * Builds the login requests for the gtja_login service: a bare fetch, three submit variants and
 * two refresh variants. The submit variants form a ladder. Short sends authType, certType, certNo,
 * hashKey and verifyCode; medium adds tonnelNo; full adds nine more fields, from exchangeType to
 * loginAddress. The refresh variants replace verifyCode with serverLogo, and the full refresh adds
 * loginAddress. Every method sends to the same URL through dispatch with the current
 * SdkConfig.token and the caller's observer, so the parameter set is the only thing that differs.
 */
package com.android.dazhihui.gmasapi;

import android.content.Context;

import com.pribevik.supportlib.SdkConfig;
import com.pribevik.supportlib.http.NetworkBase;
import com.pribevik.supportlib.http.RequestCallback;
import com.pribevik.supportlib.http.RequestParams;

/**
 * 证券登录接口
 */
public class LoginApi extends NetworkBase {
    private static String host = "api.service.example"; // url
    private static String service = "gtja_login"; // 服务
    /**
     * 服务器地址
     */
    public static String serverUrl = "https://203.0.113.20:4005/";

    /**
     * 请求登录信息
     */
    public static void requestLogin(Context context, RequestCallback observer) {
        // No keys are put, so the body is whatever RequestParams.toString yields for an empty set;
        // the request still carries SdkConfig.token.
        RequestParams params = new RequestParams();
        dispatch(1, context, "https://" + host + "/" + service, params.toString(), SdkConfig.token, null, 0, observer);
    }

    /**
     * 提交登录信息（短上送）
     */
    public static void requestLoginShort(Context context,
                                         String authType,
                                         String certType,
                                         String certNo,
                                         String hashKey,
                                         String verifyCode, RequestCallback observer) {
        // hashKey and verifyCode are passed through unchanged. The code neither computes nor
        // checks them, so callers must supply both.
        RequestParams params = new RequestParams().put("authType", authType).put("certType", certType).put("certNo", certNo).put("hashKey", hashKey).put("verifyCode", verifyCode);
        dispatch(1, context, "https://" + host + "/" + service, params.toString(), SdkConfig.token, null, 0, observer);
    }
    /**
     * 提交登录信息（中上送）
     */
    public static void requestLoginMedium(Context context,
                                          String authType,
                                          String certType,
                                          String certNo,
                                          String hashKey,
                                          String verifyCode,
                                          String tonnelNo, RequestCallback observer) {
        // The same five keys as the short form, plus tonnelNo. The key text is tonnelNo exactly as
        // written, so renaming the Java parameter leaves the key sent unchanged.
        RequestParams params = new RequestParams().put("authType", authType).put("certType", certType).put("certNo", certNo).put("hashKey", hashKey).put("verifyCode", verifyCode).put("tonnelNo", tonnelNo);
        dispatch(1, context, "https://" + host + "/" + service, params.toString(), SdkConfig.token, null, 0, observer);
    }
    /**
     * 提交登录信息（全上送）
     */
    public static void requestLoginFull(Context context,
                                        String authType,
                                        String certType,
                                        String certNo,
                                        String hashKey,
                                        String verifyCode,
                                        String tonnelNo,
                                        String exchangeType,
                                        String accountType,
                                        String isSendsms,
                                        String inputMode,
                                        String bankIdNo,
                                        String isEncry,
                                        String deviceId,
                                        String clientVersion,
                                        String loginAddress, RequestCallback observer) {
        // Fifteen keys in one fixed chain. Every value is a string, including flag-like ones such
        // as isSendsms and isEncry, so callers pass their text form. A null argument is handed to
        // RequestParams.put as it is, with whatever effect that has there.
        RequestParams params = new RequestParams().put("authType", authType).put("certType", certType).put("certNo", certNo).put("hashKey", hashKey).put("verifyCode", verifyCode).put("tonnelNo", tonnelNo).put("exchangeType", exchangeType).put("accountType", accountType).put("isSendsms", isSendsms).put("inputMode", inputMode).put("bankIdNo", bankIdNo).put("isEncry", isEncry).put("deviceId", deviceId).put("clientVersion", clientVersion).put("loginAddress", loginAddress);
        dispatch(1, context, "https://" + host + "/" + service, params.toString(), SdkConfig.token, null, 0, observer);
    }
    /**
     * 刷新登录信息（短上送）
     */
    public static void requestLoginRefresh(Context context,
                                           String authType,
                                           String certType,
                                           String certNo,
                                           String hashKey,
                                           String serverLogo, RequestCallback observer) {
        // Refresh sends serverLogo in place of verifyCode and has no tonnelNo. It keeps the four
        // identity keys shared by the submit forms: authType, certType, certNo and hashKey.
        RequestParams params = new RequestParams().put("authType", authType).put("certType", certType).put("certNo", certNo).put("hashKey", hashKey).put("serverLogo", serverLogo);
        dispatch(1, context, "https://" + host + "/" + service, params.toString(), SdkConfig.token, null, 0, observer);
    }
    /**
     * 刷新登录信息（全上送）
     */
    public static void requestLoginRefreshFull(Context context,
                                               String authType,
                                               String certType,
                                               String certNo,
                                               String hashKey,
                                               String serverLogo,
                                               String loginAddress, RequestCallback observer) {
        // The full refresh is the short refresh plus loginAddress, sent to the same URL as the
        // login submissions.
        RequestParams params = new RequestParams().put("authType", authType).put("certType", certType).put("certNo", certNo).put("hashKey", hashKey).put("serverLogo", serverLogo).put("loginAddress", loginAddress);
        dispatch(1, context, "https://" + host + "/" + service, params.toString(), SdkConfig.token, null, 0, observer);
    }
}
