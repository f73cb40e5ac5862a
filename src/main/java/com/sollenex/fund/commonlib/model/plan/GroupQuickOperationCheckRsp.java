/*
 * Result of a one-click rebalance check. It holds the channel and account to trade through, the
 * total amount, the per-fund elements, and errors given both as one summary title and as a list of
 * messages.
 */
package com.sollenex.fund.commonlib.model.plan;

import com.google.gson.annotations.SerializedName;
import com.sollenex.fund.commonlib.model.trade.GroupAdjustTradeRequest;

import java.util.List;

/**
 * 一键调仓校验返回
 */

public class GroupQuickOperationCheckRsp {

    /**
     * channel_id : 123435465
     * channel : "天天基金网"
     * channelImg : ""
     * amount : 100000.0
     * elements : [{"fd_code":"470018","yield_value":"0.3· ","margin":13652.6,"yield_value_desc":"7日年化","real_apply_amount":0,"share_class_code":"009659"}]
     * error_title : 3只基金今日为非交易日，无法进行交易。
     * errors : ["3只基金今日为非交易日，无法进行交易"]
     */

    @SerializedName("channel_id")
    public String channelId;
    @SerializedName("channel")
    public String channelName;
    @SerializedName("channelImg")
    public String channelImg;
    @SerializedName("account_id")
    public String transactionAccountId;
    /**
     * A boxed Double, so it stays null when the key is absent instead of reading as 0.0.
     */
    @SerializedName("amount")
    public Double amount;
    @SerializedName("error_title")
    public String errorTitle;
    @SerializedName("elements")
    public List<GroupAdjustTradeRequest> elements;
    @SerializedName("errors")
    public List<String> errors;

}
