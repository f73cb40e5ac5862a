/*
 * Contract for receivers of network results: one callback for a StockResponse, one for an
 * exception, and an accessor for a Handler.
 */
package com.android.dazhihui.model;

import android.os.Handler;

import com.android.dazhihui.net.StockResponse;

public interface INetworkHandler {
    /**
     * 处理网络返回数据
     */
    void onHandleResponse(StockResponse response);
    /**
     * 处理网络请求异常
     */
    void onHandleException(Exception excption);
    
    Handler getHandler();
}
