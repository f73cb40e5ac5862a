/*
 * Carries the dates that bound a redemption or purchase, the withdrawal date and whether a
 * redemption can go to cash, each bound to its JSON key by @SerializedName.
 */
package com.sollenex.fund.commonlib.model;

import com.google.gson.annotations.SerializedName;

/**
 * withDrawDate is a long while the other dates are strings, so the two kinds need different
 * handling.
 */
public class SaleTradeTime {
    /**
     * 能否赎回到现金
     */
    @SerializedName("if_can_sale_to_cash")
    public boolean ifCanSaleToCash;

    /**
     * 赎回查询时间
     */
    @SerializedName("sale_query_date")
    public String saleQueryDate;

    /**
     * 赎回确认日期
     */
    @SerializedName("sale_confirm_date")
    public String saleConfirmDate;

    /**
     * 赎回到现金账户查询时间
     */
    @SerializedName("sale_to_cash_query_date")
    public String saleToCashQueryDate;


    /**
     * 购买查询日期
     */
    @SerializedName("buy_query_date")
    public String buyQueryDate;

    /**
     * 购买确认日期
     */
    @SerializedName("buy_confirm_date")
    public String buyConfirmDate;

    /**
     * 提现日期
     */
    @SerializedName("withdraw_date")
    public long withDrawDate;

}
