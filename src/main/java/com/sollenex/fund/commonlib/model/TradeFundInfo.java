package com.sollenex.fund.commonlib.model;

import com.sollenex.fund.commonlib.model.trade.FundFeeRate;

import java.util.List;

/**
 * What a trade page needs to know of a fund: name, risk level, amount limits, fee rates, hints and
 * the sale kinds on offer. A realtime_max of -1 means no realtime limit.
 */
public class TradeFundInfo {
    public String fdCode;
    public String fd_name;
    public int risk_level;
    public double min;
    public double max;
    public double minHold;
    public double dailyLimit;
    public double dailyUsed;
    public List<FundFeeRate.GroupRateTable> rateTables;
    public double discountRate;
    public double realRate;
    public double feeRate;
    public List<String> detail;
    public boolean support_realtime;
    public double realtime_max = -1;
    public List<SaleInfo> sale_info;
    public long query_date;
    public long open_date;
    public double cur_nav;

    public static class SaleInfo {
        public boolean is_realtime;
        public String title;
        public String desc;
        public String highlight;
    }
}
