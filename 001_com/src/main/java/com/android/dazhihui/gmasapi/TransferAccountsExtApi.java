package com.android.dazhihui.gmasapi;

import android.content.Context;

import com.pribevik.supportlib.http.NetworkBase;
import com.pribevik.supportlib.http.RequestCallback;

/**
 * 转托管接口（扩展）
 */
public class TransferAccountsExtApi extends NetworkBase {
    /**
     * Only the paged request takes int arguments. startDate and endDate stay strings, so their
     * format is up to the caller.
     */
    private static String host = "api.service.example"; // url
    /**
     * Same service name as TransferAccountsApi. A rename here does not carry over to that class.
     */
    private static String service = "transfer_accounts"; // 服务

    /**
     * 请求转托管信息
     */
    public static void requestTransferAccountsExt(Context context, RequestCallback observer) {}

    /**
     * 请求转托管信息（按转托管序号）
     */
    public static void requestTransferAccountsExtById(Context context, String transferId, RequestCallback observer) {}

    /**
     * 请求转托管信息（转托管编号、产品id）
     */
    public static void requestTransferAccountsExtByNo(Context context, String transferId, String productId, RequestCallback observer) {}

    /**
     * 请求转托管信息（分页查询）
     */
    public static void requestTransferAccountsExtPaged(Context context, String productId, String startDate, String endDate, int startPage, int pageSize, RequestCallback observer) {}

    /**
     * 请求转托管信息
     */
    public static void requestTransferAccountsExtFull(Context context, String applyType, String secuCode, String applyVolume, String productId, RequestCallback observer) {}

    /**
     * 请求转托管信息
     */
    public static void requestTransferAccountsExtComplete(Context context, String fundCode, String trdAcct, String fundCompany, String amount, String shares, String applySn, RequestCallback observer) {}

    /**
     * 取消转托管信息
     */
    public static void cancelTransferAccountsExt(Context context, RequestCallback observer) {}

    /**
     * 取消转托管信息（根据转托管编号）
     */
    public static void cancelTransferAccountsExtById(Context context, String transferId, RequestCallback observer) {}

    /**
     * 确认转托管信息
     */
    public static void confirmTransferAccountsExt(Context context, RequestCallback observer) {}

    /**
     * 检测转托管状态
     */
    public static void checkTransferAccountsExt(Context context, RequestCallback observer) {}

    /**
     * 查询转托管状态
     */
    public static void queryTransferAccountsExtStatus(Context context, RequestCallback observer) {}
}
