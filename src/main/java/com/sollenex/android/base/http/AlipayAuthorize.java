/*
 * Runs Alipay account authorization and keeps the resulting auth code and user id. startAuth
 * builds a URL-encoded parameter string with buildAuthParams and buildQuery. It then calls the
 * blocking AuthTask.authV2 on a new thread and posts the raw result map to handler with what code
 * 2. The handler parses that map through AlipayResult: on success it stores authCode and userId
 * and calls the complete listener, otherwise it calls the error listener with the memo text.
 * Listeners should be set before startAuth, and the getters only hold new values once the complete
 * callback has fired.
 */
package com.sollenex.android.base.http;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.AuthTask;
import com.sollenex.android.R;
import com.sollenex.android.commonui.util.ResourceUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlipayAuthorize implements ThirdPartyAuthorize {

    /**
     * Set only by handler on a successful result, so it is null until the first success and keeps
     * its earlier value after a failed attempt.
     */
    private String authCode;

    public String getUserId() {
        return userId;
    }

    private String userId;

    public String getAuthCode() {
        return authCode;
    }

    private AuthCompleteListener authCompleteListener;
    private AuthErrorListener authErrorListener;

    public void setAuthCompleteListener(AuthCompleteListener authCompleteListener) {
        this.authCompleteListener = authCompleteListener;
    }

    public void setAuthErrorListener(AuthErrorListener authErrorListener) {
        this.authErrorListener = authErrorListener;
    }

    private  Activity activity;

    public AlipayAuthorize(Activity activity) {
        this.activity = activity;
    }


    /**
     * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
     * constructs this object; building AlipayAuthorize on the main thread makes both listeners run
     * there instead of on the auth thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Code 2 is the what value posted by the runnable in startAuth; any other code is
                // ignored.
                case 2: {
                    @SuppressWarnings("unchecked")
                    AlipayResult result = new AlipayResult((Map<String, String>) msg.obj, true);
                    // 判断resultStatus 为9000并且result_code
                    // 为200则代表授权成功
                    if (TextUtils.equals(result.getResultStatus(), "9000") && TextUtils.equals(result.getResultCode(), "200")) {
                        // Stored before the listener call so that getAuthCode and getUserId
                        // already return the new values inside onAuthComplete.
                        authCode = result.getAuthCode();
                        userId = result.getUserId();
                        if (authCompleteListener != null) {
                            authCompleteListener.onAuthComplete();
                        }
                    } else {
                        if (authErrorListener != null) {
                            // The memo text becomes the exception message; when the raw map was
                            // null, AlipayResult leaves every field null, the status check fails
                            // and the message is null.
                            authErrorListener.onAuthError(new Exception(result.getMemo()));
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };


    public void startAuth() {

        String appId = ResourceUtil.getString(R.string.ALIPAY_APP_ID);

        // target_id is the current time in milliseconds, and false selects sign_type RSA; every
        // value is URL-encoded by buildQuery.
        final String authInfo = buildQuery(buildAuthParams(ResourceUtil.getString(R.string.ALIPAY_PID),
                appId, String.valueOf(System.currentTimeMillis()), false));

        Runnable authRunnable = new Runnable() {

            @Override
            public void run() {
                // authV2 blocks until the Alipay flow returns, which is why it runs off the
                // calling thread; each startAuth call starts a fresh thread.
                AuthTask authTask = new  AuthTask(activity);
                Map<String, String> result = authTask.authV2(authInfo, true);
                Message msg = new Message();
                msg.what = 2;
                msg.obj = result;
                // The result goes back through handler so the listeners run on the handler's
                // thread rather than this worker thread.
                handler.sendMessage(msg);
            }
        };

        Thread authThread = new Thread(authRunnable);
        authThread.start();
    }

    /**
     * 构造授权参数列表
     */
    public static Map<String, String> buildAuthParams(String pid, String appId, String targetId, boolean rsa2) {
        // A new HashMap, so the pair order that buildQuery later produces follows HashMap
        // iteration, not the order of these puts.
        Map<String, String> keyValues = new HashMap<String, String>();
        // 商户签约拿到的app_id
        keyValues.put("app_id", appId);
        // 商户签约拿到的pid
        keyValues.put("pid", pid);
        // 服务接口名称， 固定值
        keyValues.put("apiname", "com.alipay.account.auth");
        // 商户类型标识， 固定值
        keyValues.put("app_name", "mc");
        // 业务类型， 固定值
        keyValues.put("biz_type", "openservice");
        // 产品码， 固定值
        keyValues.put("product_id", "APP_FAST_LOGIN");
        // 授权范围， 固定值
        keyValues.put("scope", "kuaijie");
        // 商户唯一标识
        keyValues.put("target_id", targetId);
        // 授权类型， 固定值
        keyValues.put("auth_type", "AUTHACCOUNT");
        // 签名类型
        keyValues.put("sign_type", rsa2 ? "RSA2" : "RSA");
        return keyValues;
    }

    /**
     * 将参数拼接为URL编码的查询字符串
     *
     * @param map
     *            参数
     */
    public static String buildQuery(Map<String, String> map) {
        // Pairs are written in the map's iteration order, and the last key is handled separately
        // so no trailing & is written. Example: {app_name=mc, scope=kuaijie} gives
        // app_name=mc&scope=kuaijie or the reverse. The map must not be empty: with no keys the
        // loop is skipped and keys.get(-1) throws IndexOutOfBoundsException.
        List<String> keys = new ArrayList<String>(map.keySet());

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < keys.size() - 1; i++) {
            String key = keys.get(i);
            String value = map.get(key);
            sb.append(encodePair(key, value, true)).append("&");
        }

        String tailKey = keys.get(keys.size() - 1);
        String tailValue = map.get(tailKey);
        sb.append(encodePair(tailKey, tailValue, true));

        return sb.toString();
    }

    private static String encodePair(String key, String value, boolean encode) {
        StringBuilder sb = new StringBuilder();
        sb.append(key).append("=");

        if (encode) {
            try {
                // URLEncoder turns a space into + and reserved or non-ASCII characters into UTF-8
                // percent escapes, so a b&c becomes a+b%26c; the raw value is used only if UTF-8
                // is reported unsupported.
                sb.append(URLEncoder.encode(value, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                sb.append(value);
            }
        } else {
            sb.append(value);
        }

        return sb.toString();
    }


    /**
     * Parses one raw authV2 map: resultStatus, memo and result are copied as they are, then the
     * result string is split into key=value pairs for the open id, auth code, result code and user
     * id.
     */
    public class AlipayResult {
        private String alipayOpenId;
        private String authCode;
        private String resultStatus;
        private String memo;
        private String result;
        private String resultCode;
        public String getResultStatus() {
            return resultStatus;
        }
        public String getMemo() {
            return memo;
        }
        public String getResultCode() {
            return resultCode;
        }

        public String getAuthCode() {
            return authCode;
        }

        public String getUserId() {
            return userId;
        }

        private String userId;

        /**
         * A null map returns early and leaves every field null. Otherwise the map needs a result
         * entry, because result is split without a null check. Example with removeQuotation true:
         * a result of auth_code="A1"&result_code="200" gives authCode A1 and resultCode 200, and
         * pairs with other prefixes are skipped.
         */
        public AlipayResult(Map<String, String> rawResult, boolean removeQuotation) {
            if (rawResult == null) {
                return;
            }

            for (String key : rawResult.keySet()) {
                if (TextUtils.equals(key, "resultStatus")) {
                    resultStatus = rawResult.get(key);
                } else if (TextUtils.equals(key, "result")) {
                    result = rawResult.get(key);
                } else if (TextUtils.equals(key, "memo")) {
                    memo = rawResult.get(key);
                }
            }
            String[] resultValues = result.split("&");
            for (String resultValue : resultValues) {
                // Each pair is matched by key prefix and the first matching branch wins;
                // removePrefix drops the key and its = by length, then getValue strips the quotes.
                if (resultValue.startsWith("alipay_open_id")) {
                    alipayOpenId = removePrefix("alipay_open_id=", resultValue);
                    alipayOpenId = getValue(alipayOpenId, removeQuotation);
                    continue;
                }

                if (resultValue.startsWith("auth_code")) {
                    authCode = removePrefix("auth_code=", resultValue);
                    authCode = getValue(authCode, removeQuotation);
                    continue;
                }

                if (resultValue.startsWith("result_code")) {
                    resultCode = removePrefix("result_code=", resultValue);
                    resultCode = getValue(resultCode, removeQuotation);
                    continue;
                }
                if (resultValue.startsWith("user_id")) {
                    userId = removePrefix("user_id=", resultValue);
                    userId = getValue(userId, removeQuotation);
                    continue;
                }
            }
        }

        /**
         * Strips at most one leading and one trailing double quote, so "x" becomes x and x"
         * becomes x; null or empty input, or removeQuotation false, returns the input unchanged.
         */
        private String getValue(String iniStr, boolean removeQuotation) {
            String value = iniStr;
            if (removeQuotation && !TextUtils.isEmpty(value)) {
                if (value.startsWith("\"")) {
                    value = value.replaceFirst("\"", "");
                }
                if (value.endsWith("\"")) {
                    value = value.substring(0, value.length() - 1);
                }
            }
            return value;
        }

        @Override
        public String toString() {
            // userId, alipayOpenId and resultCode are not included in this text.
            return "authCode={" + authCode + "}; resultStatus={" + resultStatus + "}; memo={" + memo + "}; result={"
                    + result + "}";
        }

        /**
         * Assumes str starts with key, which every caller checks first; it drops key.length()
         * characters, so user_id=42 with key user_id= gives 42.
         */
        private String removePrefix(String key, String str) {
            String value;
            value = str.substring(key.length(), str.length());
            return value;
        }

    }
}
