/*
 * Fee data for one fund, filled by Gson from the JSON keys in the annotations. It holds a flat fee
 * rate and discount, plus balance tiers whose contains method finds the tier that matches a given
 * balance.
 */
package com.sollenex.fund.commonlib.model.trade;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.List;

/**
 * 不分组费率
 */
public class FundFeeRate {

    @SerializedName("fd_code")
    public String fdCode;

    @SerializedName("rate_unit")
    public String rateUnit;

    @SerializedName("fee_rate")
    public double feeRate;

    @SerializedName("discount")
    public double discount;

    @SerializedName("rate_tables")
    public List<GroupRateTable> rateTables;  // 分组费率

    /**
     * One balance tier. It has lower and upper bounds, a flag for each bound saying whether that
     * bound is included, and the rate that applies inside the tier.
     */
    public static class GroupRateTable {

        public static final String RATE_UNIT_YUAN = "1";
        public static final String RATE_UNIT_PERCENT = "2";

        @SerializedName("rate_unit")
        public String rateUnit;

        @SerializedName("max_balance")
        public double maxBalance = Double.MAX_VALUE;

        /**
         * Double.MIN_VALUE is the smallest positive double, so when min_balance is absent a
         * balance of 0 falls outside the tier.
         */
        @SerializedName("min_balance")
        public double minBalance = Double.MIN_VALUE;

        @SerializedName("is_max_close")
        public boolean isMaxClose;

        @SerializedName("is_min_close")
        public boolean isMinClose;

        @SerializedName("rate")
        public double rate;

        /**
         * Chooses one of four bound checks from the two flags. For example, with min 100, max 500,
         * isMinClose true and isMaxClose false, 100 is inside and 500 is outside. Null and NaN
         * return false.
         */
        public boolean contains(Double v) {
            if ((v == null) || (v.isNaN())) {
                return false;
            }
            // Only NaN is screened above, so BigDecimal.valueOf throws NumberFormatException for
            // an infinite v.
            BigDecimal vToCompare = BigDecimal.valueOf(v);
            BigDecimal min = BigDecimal.valueOf(minBalance);
            BigDecimal max = BigDecimal.valueOf(maxBalance);
            if (isMaxClose && (isMinClose)) {
                return vToCompare.compareTo(min) >= 0 && vToCompare.compareTo(max) <= 0 ;
            } else if (isMaxClose) {
                return vToCompare.compareTo(max) <= 0 && vToCompare.compareTo(min) > 0 ;
            } else if (isMinClose) {
                return vToCompare.compareTo(min) >= 0 && vToCompare.compareTo(max) < 0;
            } else {
                return vToCompare.compareTo(min) > 0 && vToCompare.compareTo(max) < 0;
            }
        }

        /**
         * 是否为人民币（元）计价， 否则百分比(%)
         */
        public boolean isRateUnitYuan () {
            // Needs a non-null rateUnit; the match against RATE_UNIT_YUAN ignores case.
            return rateUnit.equalsIgnoreCase(RATE_UNIT_YUAN);
        }
    }

}
