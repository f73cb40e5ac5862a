/*
 * Holds one page of margin-trading statistics as Gson reads it: a count, a tdDate and a list of
 * DataEntry rows. Each row gives category, indCode, symbol, name, a percent, and buy, net-buy and
 * balance amounts with their ratios. Every amount is a primitive double, so a missing key reads as
 * 0, while the string fields and the items list stay null when absent. The accessors only read and
 * write their fields.
 */
package com.sollenex.android.stockmodule.model;

import com.google.gson.annotations.Expose;

import java.util.List;

public class MarginListData {

    /**
     * Read as sent; nothing here checks it against the size of items.
     */
    @Expose
    private int count;
    /**
     * Kept as a raw long with no unit conversion here; each DataEntry also carries its own tdDate.
     */
    @Expose
    private long tdDate;
    /**
     * Null when the JSON has no items key, so callers check before iterating.
     */
    @Expose
    private List<DataEntry> items;

    public List<DataEntry> getItems() {
        return items;
    }

    public void setItems(List<DataEntry> items) {
        this.items = items;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public long getTdDate() {
        return tdDate;
    }

    public void setTdDate(long tdDate) {
        this.tdDate = tdDate;
    }

    /**
     * Static, so Gson can create entries without a MarginListData instance. The JSON keys are the
     * snake_case forms of the field names (ind_code).
     */
    public static class DataEntry {

        @Expose
        private String category;
        @Expose
        private String indCode;
        @Expose
        private String symbol;
        @Expose
        private String name;
        /**
         * A double here, while MarginInfo keeps percent as a String.
         */
        @Expose
        private double percent;
        @Expose
        private double marginTradingBuyAmt;
        /**
         * Each Ratio field sits next to its amount field; both come precomputed from the JSON, and
         * nothing here derives one from the other.
         */
        @Expose
        private double marginTradingBuyAmtRatio;
        @Expose
        private double marginTradingNetBuyAmt;
        @Expose
        private double marginTradingNetBuyAmtRatio;
        @Expose
        private double marginTradingAmtBalance;
        @Expose
        private double marginTradingAmtBalanceRatio;
        /**
         * Zero when absent, like every other double in the row, so a missing value looks the same
         * as a real 0.
         */
        @Expose
        private double balancePercent;
        /**
         * Read per row; the parent's tdDate is not copied into entries.
         */
        @Expose
        private long tdDate;

        public String getCategory() {
            return category;
        }

        public void setCategory(String category) {
            this.category = category;
        }

        public String getIndCode() {
            return indCode;
        }

        public void setIndCode(String indCode) {
            this.indCode = indCode;
        }

        public String getSymbol() {
            return symbol;
        }

        public void setSymbol(String symbol) {
            this.symbol = symbol;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public double getPercent() {
            return percent;
        }

        public void setPercent(double percent) {
            this.percent = percent;
        }

        public double getMarginTradingBuyAmt() {
            return marginTradingBuyAmt;
        }

        public void setMarginTradingBuyAmt(double marginTradingBuyAmt) {
            this.marginTradingBuyAmt = marginTradingBuyAmt;
        }

        public double getMarginTradingBuyAmtRatio() {
            return marginTradingBuyAmtRatio;
        }

        public void setMarginTradingBuyAmtRatio(double marginTradingBuyAmtRatio) {
            this.marginTradingBuyAmtRatio = marginTradingBuyAmtRatio;
        }

        public double getMarginTradingNetBuyAmt() {
            return marginTradingNetBuyAmt;
        }

        public void setMarginTradingNetBuyAmt(double marginTradingNetBuyAmt) {
            this.marginTradingNetBuyAmt = marginTradingNetBuyAmt;
        }

        public double getMarginTradingNetBuyAmtRatio() {
            return marginTradingNetBuyAmtRatio;
        }

        public void setMarginTradingNetBuyAmtRatio(double marginTradingNetBuyAmtRatio) {
            this.marginTradingNetBuyAmtRatio = marginTradingNetBuyAmtRatio;
        }

        public double getMarginTradingAmtBalance() {
            return marginTradingAmtBalance;
        }

        public void setMarginTradingAmtBalance(double marginTradingAmtBalance) {
            this.marginTradingAmtBalance = marginTradingAmtBalance;
        }

        public double getMarginTradingAmtBalanceRatio() {
            return marginTradingAmtBalanceRatio;
        }

        public void setMarginTradingAmtBalanceRatio(double marginTradingAmtBalanceRatio) {
            this.marginTradingAmtBalanceRatio = marginTradingAmtBalanceRatio;
        }

        public double getBalancePercent() {
            return balancePercent;
        }

        public void setBalancePercent(double balancePercent) {
            this.balancePercent = balancePercent;
        }

        /**
         * Returns this row's own value, which can differ from MarginListData.getTdDate.
         */
        public long getTdDate() {
            return tdDate;
        }

        public void setTdDate(long tdDate) {
            this.tdDate = tdDate;
        }
    }
}
