package com.sollenex.fund.commonlib.model.trade;

import com.google.gson.annotations.SerializedName;

/**
 * One day of a holding's gain, as the daily gain list shows it: the day (epoch milliseconds) and
 * that day's gain amount.
 */
public class DailyGain {
    @SerializedName("trade_date")
    public long tradeDate;
    @SerializedName("daily_gain")
    public double dailyGain;
}
