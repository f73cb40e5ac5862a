// Stand-in for the Mitator e-sign SDK (com.mitator.signstandardsdk), which no registry serves:
// the SDK's shared state. It keeps the application context, the values TtdSignEngine is given,
// the order BlankActivity loaded and the access tokens the requests got, by request path.
package com.mitator.signstandardsdk;

import android.content.Context;
import android.util.Log;

import com.mitator.signstandardsdk.http.bean.OrderInfo;
import com.mitator.signstandardsdk.http.bean.PublicParams;
import com.mitator.signstandardsdk.http.bean.TtdStyle;
import com.mitator.signstandardsdk.ui.listener.CallBackListener;

import java.util.HashMap;
import java.util.Map;

public class Base {
    /** The partner id TtdSignEngine.init is given; the responses' AES iv is made from it. */
    public static String APPID;
    /** The SDK's app key and secret are not in the tree. */
    public static String APPKEY = "";
    public static String APPSECRET = "";

    public static Context context;
    /** The host's listener (TtdSignEngine.init); until then the outcomes are logged. */
    public static CallBackListener callBackListener = new CallBackListener() {
        @Override
        public void signSuccess(int eSignType, int contractType) {
            Log.i("ttd", "signSuccess " + eSignType + " " + contractType);
        }

        @Override
        public void onError(int type, String msg) {
            Log.w("ttd", "onError " + type + " " + msg);
        }

        @Override
        public void orderStatusNoMatch(int contractStatus) {
            Log.w("ttd", "orderStatusNoMatch " + contractStatus);
        }
    };
    public static String partnerId;
    public static String orderNo;
    public static int orderStatus;
    public static int environment;
    public static TtdStyle style;
    /** The order being signed, set by BlankActivity once loaded. */
    public static OrderInfo orderInfo;

    private static final Map<String, Object> TOKENS = new HashMap<>();

    public static void initialize(Context context) {
        Base.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static OrderInfo getOrderInfo() {
        return orderInfo;
    }

    /** Access tokens by the request path they were fetched for. */
    public static Map<String, Object> getToken() {
        return TOKENS;
    }

    /** The public parameters (device, time, app token) sent with a signing request. */
    public static String getRequestInfo() {
        return PublicParams.convert(System.currentTimeMillis());
    }
}
