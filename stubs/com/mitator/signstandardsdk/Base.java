// Stand-in for the Mitator e-sign SDK (com.mitator.signstandardsdk), which no registry serves:
// the SDK's shared state. It keeps the application context and the values TtdSignEngine is given.
package com.mitator.signstandardsdk;

import android.content.Context;

import com.mitator.signstandardsdk.http.bean.TtdStyle;
import com.mitator.signstandardsdk.ui.listener.CallBackListener;

public class Base {
    public static Context context;
    public static CallBackListener callBackListener;
    public static String partnerId;
    public static String orderNo;
    public static int orderStatus;
    public static int environment;
    public static TtdStyle style;

    public static void initialize(Context context) {
        Base.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
