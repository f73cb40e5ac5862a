/*
 * Holds a branch's statistics as three lists of nested rows plus one class string, all read
 * through getters only. No setters exist, so the fields come from deserialization. The field names
 * keep the JSON's snake_case spelling, so they cannot be renamed without adding a key annotation.
 */
package com.sollenex.android.stockmodule.model;

import java.util.List;

/**
 * The trading statistics of a broker branch (/v5/stock/dc/longhu/branch/statistics): the stocks it bought
 * most (items), its concepts and their class, and its trade totals per period (top).
 */
public class OperationStyle {
    private List<ItemsBean> items;
    private List<ConceptBean> concept;
    /**
     * A single string kept beside the concept list, not one per concept.
     */
    private String concept_class;
    private List<TopBean> top;

    public List<ItemsBean> getItems() {
        return items;
    }

    public List<ConceptBean> getConcept() {
        return concept;
    }

    public String getConcept_class() {
        return concept_class;
    }

    public List<TopBean> getTop() {
        return top;
    }

    public static class ItemsBean {
        private String name;
        private String symbol;
        /**
         * Boxed, so a stock without an amount reads null.
         */
        private Double buy_amt;

        public String getName() {
            return name;
        }

        public String getSymbol() {
            return symbol;
        }

        public Double getBuy_amt() {
            return buy_amt;
        }
    }

    public static class ConceptBean {
        private String ind_name;
        private String ind_code;

        public String getInd_name() {
            return ind_name;
        }

        public String getInd_code() {
            return ind_code;
        }
    }

    public static class TopBean {
        /**
         * A text label for the period, not a timestamp, so it is shown as sent and is not parsed.
         */
        private String date_desc;
        /**
         * Boxed Integer; null when the server gives no trade count for the period.
         */
        private Integer times;
        private Double buy_total;
        private Double sell_total;

        public String getDate_desc() {
            return date_desc;
        }

        public Integer getTimes() {
            return times;
        }

        public Double getBuy_total() {
            return buy_total;
        }

        public Double getSell_total() {
            return sell_total;
        }
    }
}
