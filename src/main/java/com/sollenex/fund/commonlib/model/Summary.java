/*
 * Holds an asset summary: totals for the whole account and one SummaryItem per holding, with
 * TagItem labels for display.
 */
package com.sollenex.fund.commonlib.model;

import java.util.List;

public class Summary {

    public long ts;
    public List<SummaryItem> items;
    /**
     * The totals start at NaN so a summary that was never filled can be told apart from one whose
     * real values are zero.
     */
    public double dailyGain = Double.NaN;
    public double totalAssets = Double.NaN;
    public double totalGain = Double.NaN;
    public double holdGain = Double.NaN;


    public static class SummaryItem {
        /**
         * String codes for product kinds; type is a plain String, so nothing here limits it to
         * this set.
         */
        public static final String TYPE_FUND = "fund";
        public static final String TYPE_XJB = "xjb";
        public static final String TYPE_CASH = "mf";
        public static final String TYPE_FISCAL = "fiscal";
        public static final String TYPE_LICAI = "licai";
        public static final String TYPE_ZG = "pbf";
        public static final String TYPE_PE = "pf";
        public static final String TYPE_AIP = "aip";
        public static final String TYPE_PLAN = "plan";

        public String type;
        public String fdCode;
        public String fdName;

        /**
         * nav and the gain fields start at NaN while volume and marketValue start at 0, so only
         * the NaN fields can show that no value was set.
         */
        public double nav = Double.NaN;
        public String nav_date;
        public double dailyGain = Double.NaN;
        public String dailyGainDate;
        public double holdGain = Double.NaN;
        public double holdGainRate = Double.NaN;

        public double volume;
        public double marketValue;
        public double totalGain = Double.NaN;
        public String unconfirmedAmount;
        public String dividendsWay;
        public String usableRemainShare;
        public String unconfirmedVolume;
        public List<TagItem> tags;
        public String desc;
        public int autoInvestCount;
        public long ts;
    }

    public static class TagItem {
        public String value;
        public String color;
        public int drawable;
        public int textColor;
    }
}
