/*
 * Holds a fund's asset mix percentages, asset totals, source mark and end date, plus stock and
 * bond lists that share the StockData row type.
 */
package com.sollenex.fund.commonlib.model.fund;

import java.util.List;

public class FundHoldingInfo {
    public float stock_percent;
    public float bond_percent;
    public float cash_percent;
    public float other_percent;
    public double asset_val;
    public double asset_tot;
    public String source_mark;
    public String enddate;
    public List<StockData> stock_list;
    public List<StockData> bond_list;

    public static class StockData {
        public String code;
        public String name;
        /**
         * The three doubles start as NaN so that an unset value can be told apart from a real
         * zero.
         */
        public double percent = Double.NaN;
        public String xqSymbol;
        public double currentPrice = Double.NaN;
        public double changePercentage = Double.NaN;
        public String xqUrl;
    }
}
