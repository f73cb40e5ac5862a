/*
 * Wraps the transfer_accounts service in twelve calls covering lookup, submission, cancellation,
 * confirmation and status. Every call builds a fresh RequestParams, serializes it with toString
 * and passes it to the inherited dispatch with the current SdkConfig.token and the caller's
 * observer. All calls go to the same URL, so the keys sent are the only thing that differs. Five
 * methods put no parameters at all, and the submit methods form a short, medium and full ladder of
 * bank and amount fields.
 */
package com.android.dazhihui.gmasapi;

import android.content.Context;

import com.pribevik.supportlib.SdkConfig;
import com.pribevik.supportlib.http.NetworkBase;
import com.pribevik.supportlib.http.RequestCallback;
import com.pribevik.supportlib.http.RequestParams;

/**
 * 转托管接口
 */
public class TransferAccountsApi extends NetworkBase {
    private static String host = "api.service.example"; // url
    private static String service = "transfer_accounts"; // 服务

    /**
     * 请求转托管信息
     */
    public static void requestTransferAccounts(Context context, RequestCallback observer) {
        // No keys, so the body is the serialized empty RequestParams. It is identical to what the
        // argument-free cancel, confirm, check and query methods send.
        RequestParams params = new RequestParams();
        dispatch(1, context, "https://" + host + "/" + service, params.toString(), SdkConfig.token, null, 0, observer);
    }

    /**
     * 请求转托管信息（按转托管序号）
     */
    public static void requestTransferAccountsByNo(Context context, String transferId, RequestCallback observer) {
        // Sends only transferId, as given; nothing checks it for null or empty before dispatch.
        RequestParams params = new RequestParams().put("transferId", transferId);
        dispatch(1, context, "https://" + host + "/" + service, params.toString(), SdkConfig.token, null, 0, observer);
    }

    /**
     * 请求转托管信息（按转托管序号，申请）
     */
    public static void requestTransferAccountsByNoAndName(Context context, String orgTsc, String destTsc, RequestCallback observer) {
        // Sends the orgTsc and destTsc pair and nothing else.
        RequestParams params = new RequestParams().put("orgTsc", orgTsc).put("destTsc", destTsc);
        dispatch(1, context, "https://" + host + "/" + service, params.toString(), SdkConfig.token, null, 0, observer);
    }

    /**
     * 提交转托管信息（短上送）
     */
    public static void submitTransferAccountsShort(Context context, String name, String certType, String certNo, String bankNo, String bankAccId, String amount, String fundBalance, RequestCallback observer) {
        // The short form sends seven keys, from name to fundBalance. amount and fundBalance are
        // strings, so any number formatting is the caller's job.
        RequestParams params = new RequestParams().put("name", name).put("certType", certType).put("certNo", certNo).put("bankNo", bankNo).put("bankAccId", bankAccId).put("amount", amount).put("fundBalance", fundBalance);
        dispatch(1, context, "https://" + host + "/" + service, params.toString(), SdkConfig.token, null, 0, observer);
    }

    /**
     * 提交转托管信息（中上送）
     */
    public static void submitTransferAccountsMedium(Context context, String name, String certType, String certNo, String bankNo, String bankName, String bankBranchId, String bankAccId, String amount, String fundBalance, RequestCallback observer) {
        // The medium form adds bankName and bankBranchId between bankNo and bankAccId, nine keys
        // in all.
        RequestParams params = new RequestParams().put("name", name).put("certType", certType).put("certNo", certNo).put("bankNo", bankNo).put("bankName", bankName).put("bankBranchId", bankBranchId).put("bankAccId", bankAccId).put("amount", amount).put("fundBalance", fundBalance);
        dispatch(1, context, "https://" + host + "/" + service, params.toString(), SdkConfig.token, null, 0, observer);
    }

    /**
     * 提交转托管信息（全上送）
     */
    public static void submitTransferAccountsFull(Context context, String name, String certType, String certNo, String bankNo, String bankName, String bankBranchId, String bankAccId, String faxNo, String zipCode, String address, String amount, String fundBalance, RequestCallback observer) {
        // The full form adds faxNo, zipCode and address after bankAccId, giving twelve keys; the
        // puts follow the parameter order.
        RequestParams params = new RequestParams().put("name", name).put("certType", certType).put("certNo", certNo).put("bankNo", bankNo).put("bankName", bankName).put("bankBranchId", bankBranchId).put("bankAccId", bankAccId).put("faxNo", faxNo).put("zipCode", zipCode).put("address", address).put("amount", amount).put("fundBalance", fundBalance);
        dispatch(1, context, "https://" + host + "/" + service, params.toString(), SdkConfig.token, null, 0, observer);
    }

    /**
     * 取消转托管信息
     */
    public static void cancelTransferAccounts(Context context, RequestCallback observer) {
        // Carries no transfer identifier; cancelTransferAccountsByNo is the form that names one.
        RequestParams params = new RequestParams();
        dispatch(1, context, "https://" + host + "/" + service, params.toString(), SdkConfig.token, null, 0, observer);
    }

    /**
     * 取消转托管信息（根据转托管序号）
     */
    public static void cancelTransferAccountsByNo(Context context, String orgTsc, String transferId, RequestCallback observer) {
        // Identifies the transfer by orgTsc plus transferId; the confirm-by-number call sends the
        // same two keys.
        RequestParams params = new RequestParams().put("orgTsc", orgTsc).put("transferId", transferId);
        dispatch(1, context, "https://" + host + "/" + service, params.toString(), SdkConfig.token, null, 0, observer);
    }

    /**
     * 确认转托管信息
     */
    public static void confirmTransferAccounts(Context context, RequestCallback observer) {
        // Like cancelTransferAccounts, this carries no identifier; confirmTransferAccountsByNo is
        // the form that names one.
        RequestParams params = new RequestParams();
        dispatch(1, context, "https://" + host + "/" + service, params.toString(), SdkConfig.token, null, 0, observer);
    }

    /**
     * 确认转托管信息（根据转托管序号）
     */
    public static void confirmTransferAccountsByNo(Context context, String orgTsc, String transferId, RequestCallback observer) {
        // Sends the same two keys as cancelTransferAccountsByNo, orgTsc and transferId, to the
        // same URL.
        RequestParams params = new RequestParams().put("orgTsc", orgTsc).put("transferId", transferId);
        dispatch(1, context, "https://" + host + "/" + service, params.toString(), SdkConfig.token, null, 0, observer);
    }

    /**
     * 检测转托管状态
     */
    public static void checkTransferAccounts(Context context, RequestCallback observer) {
        // Takes no parameters, like the status query below.
        RequestParams params = new RequestParams();
        dispatch(1, context, "https://" + host + "/" + service, params.toString(), SdkConfig.token, null, 0, observer);
    }

    /**
     * 查询转托管状态
     */
    public static void queryTransferAccountsStatus(Context context, RequestCallback observer) {
        RequestParams params = new RequestParams();
        dispatch(1, context, "https://" + host + "/" + service, params.toString(), SdkConfig.token, null, 0, observer);
    }
}
