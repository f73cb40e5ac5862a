/*
 * Sends two kinds of request to the new_stock_appoint service. The application request carries a
 * notice number, stock code, stock name and mobile. The detail request carries the notice number,
 * stock code, applySn, mobile and productId. Each call builds its parameters afresh, serializes
 * them and dispatches them with the current SdkConfig.token to the caller's observer.
 */
package com.android.dazhihui.gmasapi;

import android.content.Context;

import com.pribevik.supportlib.SdkConfig;
import com.pribevik.supportlib.http.NetworkBase;
import com.pribevik.supportlib.http.RequestCallback;
import com.pribevik.supportlib.http.RequestParams;

/**
 * 新股预约接口
 */
public class NewStockAppointApi extends NetworkBase {
    private static String host = "api.service.example"; // url
    private static String service = "new_stock_appoint"; // 服务

    /**
     * 请求预约申请
     */
    public static void requestNewStockAppoint(Context context, String noticeSno, String stockCode, String stockName, String mobile, RequestCallback observer) {
        RequestParams params = new RequestParams().put("noticeSno", noticeSno).put("stockCode", stockCode).put("stockName", stockName).put("mobile", mobile);
        dispatch(1, context, "https://" + host + "/" + service, params.toString(), SdkConfig.token, null, 0, observer);
    }

    /**
     * 请求预约详情
     */
    public static void requestNewStockAppointDetail(Context context, String noticeSno, String stockCode, String applySn, String mobile, String productId, RequestCallback observer) {
        // Detail drops stockName and adds applySn and productId, five keys in all, sent to the
        // same URL as the application request.
        RequestParams params = new RequestParams().put("noticeSno", noticeSno).put("stockCode", stockCode).put("applySn", applySn).put("mobile", mobile).put("productId", productId);
        dispatch(1, context, "https://" + host + "/" + service, params.toString(), SdkConfig.token, null, 0, observer);
    }
}
