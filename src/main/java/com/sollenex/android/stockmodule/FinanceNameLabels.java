/*
 * Holds display labels for the finance screens: fixed Chinese name lists for fund, bond and crypto
 * categories, default sort settings, and a lookup that turns a data field key into its column
 * header. A field key such as the default sort field can be passed to getFieldLabel to get its
 * header text.
 */
package com.sollenex.android.stockmodule;

import android.text.TextUtils;

/**
 * APP中使用的各种金融名字标签
 */
public class FinanceNameLabels {

    public static final String[] fundTypeNames = {
            "封闭式基金", "传统封闭式基金", "ETF", "LOF", "分级基金", "货币式基金"
    };

    public static final String[] bondTypeNames = {
            "可转债", "国债", "企债", "回购"
    };

    public static final String[] cryptoTypeNames = {"比特币(CNY)", "比特币(USD)", "比特币(EUR)",
            "比特币(GBP)", "比特币(JPY)", "比特币(AUD)"};

    /**
     * Default sort is by percent change, descending; "percent" is also a key that getFieldLabel
     * resolves.
     */
    public static String defaultSortField = "percent";

    public static String defaultSortOrder = "desc";

    /**
     * Returns the header label for a field key; null, empty and unknown keys all give an empty
     * string rather than null. Example: "pe_ttm" gives the price-earnings label, while "pe" gives
     * "".
     */
    public static String getFieldLabel(String field) {
        // Guard needed because a switch on a null String throws NullPointerException.
        if (TextUtils.isEmpty(field)) {
            return "";
        }
        // The default branch sits first but only runs when no case matches; both "name" and "fund"
        // map to the same name label.
        switch (field) {
            default:
                return "";
            case "name":
                return "名称";
            case "fund":
                return "名称";
            case "current":
                return "最新价";
            case "percent":
                return "涨跌幅";
            case "volume":
                return "成交量";
            case "amount":
                return "成交额";
            case "percent5m":
                return "涨速";
            case "turnover_rate":
                return "换手率";
            case "amplitude":
                return "振幅";
            case "volume_ratio":
                return "量比";
            case "pe_ttm":
                return "市盈率";
            case "pb":
                return "市净率";
            case "pb_ttm":
                return "市净(TTM)";
            case "roe_ttm":
                return "ROE";
            case "ps":
                return "市销率";
            case "pcf":
                return "市现率";
            case "float_market_capital":
                return "流通市值";
            case "market_capital":
                return "总市值";
            case "current_year_percent":
                return "年初至今";
            case "last_close":
                return "昨收";
            case "open":
                return "开盘价";
            case "high":
                return "最高价";
            case "low":
                return "最低价";
            case "chg":
                return "涨跌额";
            case "dividend_yield":
                return "股息率";
            case "increment":
                return "趋势";
            case "income_cagr":
                return "营收增速";
            case "net_profit_cagr":
                return "净利增速";
            case "main_net_inflows":
                return "主力资金";
            case "total_percent":
                return "累计涨幅";
            case "first_percent":
                return "首日涨幅";
            case "issue_date_ts":
                return "上市日期";
            case "total_shares":
                return "总股本";
            case "float_shares":
                return "流通股本";
            case "followers":
                return "关注数";
            case "value":
                return "热度值";
        }

    }

}
