/*
 * Holds a capital-flow snapshot decoded with Gson: one Distribution with buy and sell breakdowns,
 * a net inflow figure and a list of analysis strings. Distribution carries the symbol and a long
 * timestamp and points to two CapitalDistributionItem objects, each with four amounts named
 * xlarge, large, medium and small. Every class here implements Serializable and the nested ones
 * are static, so the whole tree can pass through Java serialization as long as the list instance
 * held in analysis is serializable too.
 */
package com.sollenex.android.stockmodule.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class CapitalDistribution implements Serializable {

    @Expose
    private Distribution distribution;
    /**
     * A primitive double, so a missing key leaves 0.0 and a true zero inflow can't be told apart
     * from an absent one.
     */
    @Expose
    private double netInflow;
    @Expose
    private List<String> analysis;




    public Distribution getDistribution() {
        return distribution;
    }

    public void setDistribution(Distribution distribution) {
        this.distribution = distribution;
    }

    public double getNetInflow() {
        return netInflow;
    }

    public void setNetInflow(double netInflow) {
        this.netInflow = netInflow;
    }

    public List<String> getAnalysis() {
        return analysis;
    }

    public void setAnalysis(List<String> analysis) {
        this.analysis = analysis;
    }

    public static class Distribution implements Serializable {

        @Expose
        private String symbol;
        @Expose
        private long timestamp;
        @Expose
        private CapitalDistributionItem buy;
        @Expose
        private CapitalDistributionItem sell;


        public String getSymbol() {
            return symbol;
        }

        public void setSymbol(String symbol) {
            this.symbol = symbol;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public CapitalDistributionItem getBuy() {
            return buy;
        }

        public void setBuy(CapitalDistributionItem buy) {
            this.buy = buy;
        }

        public CapitalDistributionItem getSell() {
            return sell;
        }

        public void setSell(CapitalDistributionItem sell) {
            this.sell = sell;
        }
    }

    public static class CapitalDistributionItem implements Serializable {

        /**
         * The four amounts are boxed so an absent key stays null; the setters take primitive
         * double and autobox, while the getters return Double, and unboxing a null result throws
         * NullPointerException.
         */
        @Expose
        private Double xlarge;
        @Expose
        private Double large;
        @Expose
        private Double medium;
        @Expose
        private Double small;

        public Double getXlarge() {
            return xlarge;
        }

        public void setXlarge(double xlarge) {
            this.xlarge = xlarge;
        }

        public Double getLarge() {
            return large;
        }

        public void setLarge(double large) {
            this.large = large;
        }

        public Double getMedium() {
            return medium;
        }

        public void setMedium(double medium) {
            this.medium = medium;
        }

        public Double getSmall() {
            return small;
        }

        public void setSmall(double small) {
            this.small = small;
        }
    }
}
