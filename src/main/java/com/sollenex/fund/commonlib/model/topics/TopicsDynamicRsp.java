/*
 * Public-field holder for a topic page that nests recursively: an Item's items list holds further
 * Items of the same class, and its item field holds a single Item_ with the product or image
 * details. Readers branch on an Item's type to decide which of these fields apply.
 */
package com.sollenex.fund.commonlib.model.topics;

import java.util.List;

/**
 * A topic page: its title and rows. Each row has a type that picks its layout; category rows hold
 * sub-rows, product rows hold the product in {@code item}.
 */
public class TopicsDynamicRsp {
    public String title;
    public List<Item> items;

    /**
     * Fixed set of row kinds; a row's layout is chosen by the constant its type holds.
     */
    public enum Type {
        IMG, CATEGORY, DJZH, DVZH, HBJJ, LCJJ, PTJJ, QSLC, XFJJ, ZSJJ, IMG_LINK, FUND_LIST, HB_LIST
    }

    public static class Item {
        public Type type;
        public String name;
        /**
         * The same Item class, so category rows can nest to any depth; null when not set.
         */
        public List<Item> items;
        public Item_ item;
        public int riskLevel;
        public String fdType;
        public String fdCode;
        public String fdName;
        public String yieldName;
        /**
         * Boxed Double, so yield stays null when unset, unlike annualGain, a primitive that reads
         * 0.
         */
        public Double yield;
        public double annualGain;

        /**
         * Details of one row's product or image; one holder serves funds and plans, so fields that
         * don't apply to a row stay null, 0 or false.
         */
        public static class Item_ {
            public String imgUrl;
            public String linkUrl;
            public String recomDesc;
            public String fdCode;
            public String fdName;
            public String planCode;
            public String planName;
            public boolean hasCoupon;
            public int status;
            public String managerName;
            public String managerDesc;
            public String managerImg;
            public long ipoEndDate;
            public long startTradeDate;
            public double rate;
            public double rateDiscount;
            public double initAmount;
            public double surplusAmount;
            /**
             * Text here, unlike the Item's Double field of the same name.
             */
            public String yield;
            public String yieldName;
            public int days;
            public int closeDays;
            public double annualGain;
            public String tips;
            public double diffYield;
            public String diffYieldName;
            public int riskLevel;
            public String fdType;
        }
    }
}
