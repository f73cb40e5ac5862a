/*
 * Callbacks reporting how signing ended: success, error close, or order-status mismatch.
 */
package com.mitator.signstandardsdk.ui.listener;

public interface CallBackListener {
    void signSuccess(int eSignType, int contractType);
    /**
     * 异常关闭
     */
    void onError(int type,String msg);
    /**
     * 订单状态不匹配
     */
    void orderStatusNoMatch(int contractStatus);
}
