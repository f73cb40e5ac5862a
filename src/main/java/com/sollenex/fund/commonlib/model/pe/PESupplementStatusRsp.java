/*
 * Holds a status response mapped through Gson keys and decides whether to show the supplement
 * prompt, which happens only when status is exactly the string "1".
 */
package com.sollenex.fund.commonlib.model.pe;

import com.google.gson.annotations.SerializedName;

public class PESupplementStatusRsp {
    /**
     * 需要补录
     */
    private static final String STATUS_NEED_TO_SIGN = "1";

    @SerializedName("status")
    public String status;
    @SerializedName("channel")
    public String channel;
    @SerializedName("order_id")
    public String orderId;
    @SerializedName("ttd_sign_status")
    public String ttdSignStatus;
    /**
     * 补录页面跳转url
     */
    @SerializedName("url")
    public String url;

    /**
     * 判断是否显示信息补录提示
     *
     * @return true 显示信息补录提示
     */
    public boolean shouldShowSupplementItem() {
        // Calling equals on the constant rather than on status makes a null status give false
        // instead of throwing NullPointerException.
        return STATUS_NEED_TO_SIGN.equals(status);
    }

    @Override
    public String toString() {
        return "PESupplementStatusRsp{" +
                "status='" + status + '\'' +
                ", channel='" + channel + '\'' +
                ", orderId='" + orderId + '\'' +
                ", ttdSignStatus='" + ttdSignStatus + '\'' +
                ", url='" + url + '\'' +
                '}';
    }
}
