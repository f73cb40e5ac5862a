/*
 * Plain holder whose public fields are filled and read directly: the fund's terms, limits and fee
 * rates are kept as text, while each Item carries one period's figures as doubles.
 */
package com.sollenex.fund.commonlib.model.pe;

import java.util.List;

/**
 * Terms, fees and per-period performance and risk figures of a private fund. Rates are fractions.
 */
public class PePerformanceAndRiskRsp {
    public String fdCode;
    public String fullName;
    public String investmentAdviser;
    public String investmentAdviserManager;
    public String managerName;
    public String strategy;
    public String openDay;
    public String closePeriod;
    public String purchaseAmount;
    public String addAmount;
    public String warningLine;
    public String stopLine;
    public String trustCompName;
    public String securityBroker;
    public String riskRating;
    public String performanceBenchmark;
    public String managementFeeRate;
    public String subscribeFeeRate;
    public String purchaseFeeRate;
    public String redeemFeeRate;
    public String performanceFeeRate;
    public String adviserFeeRate;
    public String trusteeshipRate;
    public String floatAdviserFeerate;
    public List<Item> items;

    /**
     * One row of items per period, labelled by the period text as given.
     */
    public static class Item {
        public String period;
        /**
         * Primitive doubles read 0 when nothing sets them, so an absent figure can't be told apart
         * from a real 0.
         */
        public double returnRate;
        public double marketRate;
        public double maxDrawdownRate;
        public double sharpRate;
    }
}
