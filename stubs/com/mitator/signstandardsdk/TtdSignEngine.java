// Stand-in for the Mitator e-sign SDK (com.mitator.signstandardsdk), which no registry serves:
// the engine the app configures before it opens BlankActivity. It only stores what it is given.
package com.mitator.signstandardsdk;

import com.mitator.signstandardsdk.http.bean.TtdStyle;
import com.mitator.signstandardsdk.ui.listener.CallBackListener;

public class TtdSignEngine {

    public static void init(String partnerId, String h5ImageLeft, String h5ImageRight, CallBackListener listener) {
        Base.partnerId = partnerId;
        Base.APPID = partnerId;
        Base.callBackListener = listener;
    }

    public static void setEnvironment(int environment) {
        Base.environment = environment;
    }

    public static void setStyle(TtdStyle style) {
        Base.style = style;
    }

    /** The order to sign and its current status; BlankActivity reads them. */
    public static void setSignDatas(String orderNo, int orderStatus) {
        Base.orderNo = orderNo;
        Base.orderStatus = orderStatus;
    }
}
