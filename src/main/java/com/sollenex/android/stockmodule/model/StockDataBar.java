/*
 * Gson model of one quote row that is also Java-serializable; its type field is compared against
 * the TYPE_ constants.
 */
package com.sollenex.android.stockmodule.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class StockDataBar implements Serializable {

    /**
     * The numbering jumps from 8 to 13, so values 9 through 12 name no type here.
     */
    public static final int TYPE_AH_A = 1;
    public static final int TYPE_AH_H = 2;
    public static final int TYPE_AB_A = 3;
    public static final int TYPE_AB_B = 4;
    public static final int TYPE_KZZ_A = 5;
    public static final int TYPE_KZZ_K = 6;
    public static final int TYPE_HKWL = 7;
    public static final int TYPE_US_OPTION = 8;
    public static final int TYPE_HK_ADR = 13;
    public static final int TYPE_ADR_HK = 14;
    public static final int TYPE_FUTURES_MAIN = 15;
    public static final int TYPE_FUTURE_STOCK = 16;
    public static final int TYPE_US_OPTION_ABOUT = 17;

    @Expose
    public Double premium;
    @Expose
    public String symbol;
    @Expose
    public String name;

    /**
     * A primitive double, so a missing key leaves 0.0 rather than null.
     */
    @Expose
    public double tick_size; //期货、期权需要四舍五入的格数

    @Expose
    public Double current;

    @Expose
    public Double chg;
    @Expose
    public Double chg_ext; //盘后价格涨跌

    @Expose
    public Double percent;
    @Expose
    public Double current_ext; //盘后价格
    @Expose
    public Long volume_sum;
    @Expose
    public Long open_interest_sum; //合约未平仓数量

    @Expose
    public Double percent_ext; //盘后涨跌幅

    /**
     * A primitive int, so a missing key leaves 0, which matches no TYPE_ constant; codes above 6
     * appear only in the constants, not in this note.
     */
    @Expose
    public int type; //1 ah_a, 2 ah_h, 3 ab_a, 4 ab_b, 5 kzz_a, 6 kzz_k

    @Expose
    public ExchangeRateBean exchange_rate;
    @Expose
    public Integer bull_bear_count;
    @Expose
    public Integer warrants_count;

    public static class ExchangeRateBean{
        @Expose
        public Double usdhkd;
    }
}
