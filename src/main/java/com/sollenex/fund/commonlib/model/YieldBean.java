/*
 * Holds the list of yields in private fields that are read through getters only.
 */
package com.sollenex.fund.commonlib.model;

import java.util.List;

/**
 * Yields of the funds the user has held.
 */
public class YieldBean {
    private List<Item> items;

    public List<Item> getItems() {
        return items;
    }

    public static class Item {
        private String fdName;
        private String fdCode;
        /**
         * firstHoldDate is a primitive long and reads 0 when omitted, while totalGainRate is a
         * boxed Double and stays null, so callers must check it before unboxing.
         */
        private long firstHoldDate;
        private Double totalGainRate;

        public String getFdName() {
            return fdName;
        }

        public String getFdCode() {
            return fdCode;
        }

        public long getFirstHoldDate() {
            return firstHoldDate;
        }

        public Double getTotalGainRate() {
            return totalGainRate;
        }
    }
}
