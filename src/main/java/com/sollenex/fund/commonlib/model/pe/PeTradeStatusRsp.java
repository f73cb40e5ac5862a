/*
 * Holds one fund's trade-status flags, which Gson reads from JSON through the SerializedName keys,
 * and turns them into yes/no answers for selling, buying and immediate buying. Each check calls
 * equalsIgnoreCase on a status string, so the fields it reads must be set before it is called.
 */
package com.sollenex.fund.commonlib.model.pe;

import com.google.gson.annotations.SerializedName;

public class PeTradeStatusRsp {
    /**
     * fd_code : SMN424
     * reserve_purchase_status : 1
     * reserve_redeem_status : 1
     * subscribe_status : 1
     * declare_status : 1
     * auto_invest_status : null
     */

    @SerializedName("fd_code")
    public String fdCode;
    @SerializedName("reserve_purchase_status")
    public String reservePurchaseStatus;
    @SerializedName("reserve_redeem_status")
    public String reserveRedeemStatus;
    @SerializedName("subscribe_status")
    public String subscribeStatus;
    @SerializedName("declare_status")
    public String declareStatus;
    @SerializedName("auto_invest_status")
    public String autoInvestStatus;
    @SerializedName("withdraw_status")
    public String withdrawStatus;

    /**
     * True only when the reserve-redeem status is "1"; any other value, such as "0", means no.
     */
    public boolean canSale() {
        return reserveRedeemStatus.equalsIgnoreCase("1");
    }

    /**
     * 是否可以买入
     */
    public boolean canBuy() {
        return  declareStatus.equalsIgnoreCase("1") || subscribeStatus.equalsIgnoreCase("1");
    }

    /**
     * 是否可以立即买入
     *
     * @return 仅 pf 类型且 declareStatus 为1或2时可以调仓买入
     */
    public boolean canBuyNow(String type) {
        // The type is matched case-sensitively, unlike the status strings. For "pf" with
        // declareStatus "2", this is true even where canBuy is false because subscribeStatus is
        // not "1".
        if (type.equals("pf")) {
            return declareStatus.equalsIgnoreCase("1") || declareStatus.equalsIgnoreCase("2");
        } else {
            return false;
        }
    }
}
