/*
 * Adds eleven more calls on the same transfer_accounts path and host that TransferAccountsApi
 * uses, so both classes reach one URL and differ only in the keys they send. Each call builds a
 * fresh RequestParams, serializes it and dispatches it with the current SdkConfig.token and the
 * caller's observer. Five calls send no keys; the rest add product, paging, application or fund
 * fields. The only non-string inputs are the paging ints, which are converted to text before
 * sending.
 */
package com.android.dazhihui.gmasapi;

import android.content.Context;

import com.pribevik.supportlib.SdkConfig;
import com.pribevik.supportlib.http.NetworkBase;
import com.pribevik.supportlib.http.RequestCallback;
import com.pribevik.supportlib.http.RequestParams;

/**
 * 转托管接口（扩展）
 */
public class TransferAccountsExtApi extends NetworkBase {
    private static String host = "api.service.example"; // url
    private static String service = "transfer_accounts"; // 服务

    /**
     * 请求转托管信息
     */
    public static void requestTransferAccountsExt(Context context, RequestCallback observer) {
        RequestParams params = new RequestParams();
        dispatch(1, context, "https://" + host + "/" + service, params.toString(), SdkConfig.token, null, 0, observer);
    }

    /**
     * 请求转托管信息（按转托管序号）
     */
    public static void requestTransferAccountsExtById(Context context, String transferId, RequestCallback observer) {
        // Sends transferId alone, as given.
        RequestParams params = new RequestParams().put("transferId", transferId);
        dispatch(1, context, "https://" + host + "/" + service, params.toString(), SdkConfig.token, null, 0, observer);
    }

    /**
     * 请求转托管信息（转托管编号、产品id）
     */
    public static void requestTransferAccountsExtByNo(Context context, String transferId, String productId, RequestCallback observer) {
        // Adds productId to the by-id lookup; both keys are sent as given.
        RequestParams params = new RequestParams().put("transferId", transferId).put("productId", productId);
        dispatch(1, context, "https://" + host + "/" + service, params.toString(), SdkConfig.token, null, 0, observer);
    }

    /**
     * 请求转托管信息（分页查询）
     */
    public static void requestTransferAccountsExtPaged(Context context, String productId, String startDate, String endDate, int startPage, int pageSize, RequestCallback observer) {
        // startPage and pageSize go through String.valueOf, so startPage 1 and pageSize 20 are
        // sent as the texts "1" and "20". No range check is made, so zero or negative values go
        // out as given. The dates are passed as strings in whatever format the caller uses.
        RequestParams params = new RequestParams().put("productId", productId).put("startDate", startDate).put("endDate", endDate).put("startPage", String.valueOf(startPage)).put("pageSize", String.valueOf(pageSize));
        dispatch(1, context, "https://" + host + "/" + service, params.toString(), SdkConfig.token, null, 0, observer);
    }

    /**
     * 请求转托管信息
     */
    public static void requestTransferAccountsExtFull(Context context, String applyType, String secuCode, String applyVolume, String productId, RequestCallback observer) {
        // applyVolume is passed as text, so the caller formats the quantity; four keys in all.
        RequestParams params = new RequestParams().put("applyType", applyType).put("secuCode", secuCode).put("applyVolume", applyVolume).put("productId", productId);
        dispatch(1, context, "https://" + host + "/" + service, params.toString(), SdkConfig.token, null, 0, observer);
    }

    /**
     * 请求转托管信息
     */
    public static void requestTransferAccountsExtComplete(Context context, String fundCode, String trdAcct, String fundCompany, String amount, String shares, String applySn, RequestCallback observer) {
        // Six keys; amount and shares are text, so their number format is the caller's job.
        RequestParams params = new RequestParams().put("fundCode", fundCode).put("trdAcct", trdAcct).put("fundCompany", fundCompany).put("amount", amount).put("shares", shares).put("applySn", applySn);
        dispatch(1, context, "https://" + host + "/" + service, params.toString(), SdkConfig.token, null, 0, observer);
    }

    /**
     * 取消转托管信息
     */
    public static void cancelTransferAccountsExt(Context context, RequestCallback observer) {
        // No keys, so this body matches requestTransferAccountsExt and the other parameterless
        // calls here.
        RequestParams params = new RequestParams();
        dispatch(1, context, "https://" + host + "/" + service, params.toString(), SdkConfig.token, null, 0, observer);
    }

    /**
     * 取消转托管信息（根据转托管编号）
     */
    public static void cancelTransferAccountsExtById(Context context, String transferId, RequestCallback observer) {
        // Sends transferId alone, unlike the TransferAccountsApi version, which also sends orgTsc.
        RequestParams params = new RequestParams().put("transferId", transferId);
        dispatch(1, context, "https://" + host + "/" + service, params.toString(), SdkConfig.token, null, 0, observer);
    }

    /**
     * 确认转托管信息
     */
    public static void confirmTransferAccountsExt(Context context, RequestCallback observer) {
        // Carries no transfer id; this class has no by-id confirm form.
        RequestParams params = new RequestParams();
        dispatch(1, context, "https://" + host + "/" + service, params.toString(), SdkConfig.token, null, 0, observer);
    }

    /**
     * 检测转托管状态
     */
    public static void checkTransferAccountsExt(Context context, RequestCallback observer) {
        RequestParams params = new RequestParams();
        dispatch(1, context, "https://" + host + "/" + service, params.toString(), SdkConfig.token, null, 0, observer);
    }

    /**
     * 查询转托管状态
     */
    public static void queryTransferAccountsExtStatus(Context context, RequestCallback observer) {
        RequestParams params = new RequestParams();
        dispatch(1, context, "https://" + host + "/" + service, params.toString(), SdkConfig.token, null, 0, observer);
    }
}
