/*
 * Requests stock-related information from the stock_related service at three levels: with no
 * parameters, with a stockCode, and with a stockCode plus an isApply flag. Each call builds
 * RequestParams, serializes it and dispatches it with the current SdkConfig.token and the caller's
 * observer, all to one URL.
 */
package com.android.dazhihui.gmasapi;

import android.content.Context;

import com.pribevik.supportlib.SdkConfig;
import com.pribevik.supportlib.http.NetworkBase;
import com.pribevik.supportlib.http.RequestCallback;
import com.pribevik.supportlib.http.RequestParams;

/**
 * 获取个股关联信息接口
 */
public class StockRelatedApi extends NetworkBase {
    private static String host = "api.service.example"; // url
    private static String service = "stock_related"; // 服务

    /**
     * 请求个股关联的信息
     */
    public static void requestStockRelated(Context context, RequestCallback observer) {
        // An empty parameter set; the request still goes out with the token.
        RequestParams params = new RequestParams();
        dispatch(1, context, "https://" + host + "/" + service, params.toString(), SdkConfig.token, null, 0, observer);
    }

    /**
     * 请求个股关联的信息（股票代码）
     */
    public static void requestStockRelatedByCode(Context context, String stockCode, RequestCallback observer) {
        RequestParams params = new RequestParams().put("stockCode", stockCode);
        dispatch(1, context, "https://" + host + "/" + service, params.toString(), SdkConfig.token, null, 0, observer);
    }

    /**
     * 个股关联申请
     */
    public static void requestStockRelatedDetail(Context context, String stockCode, String isApply, RequestCallback observer) {
        // isApply is a string, so the caller chooses its text form.
        RequestParams params = new RequestParams().put("stockCode", stockCode).put("isApply", isApply);
        dispatch(1, context, "https://" + host + "/" + service, params.toString(), SdkConfig.token, null, 0, observer);
    }
}
