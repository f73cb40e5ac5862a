/*
 * Holds a Gson-parsed list of dividend entries. Each entry has an explanatory text and three dates
 * kept as Long numbers.
 */
package com.sollenex.android.stockmodule.model;

import com.google.gson.annotations.Expose;

import java.util.List;

public class USF10Dividend {
    /**
     * items is null, not empty, when the response has no items key, so callers that iterate it
     * must check for null first.
     */
    @Expose
    private List<ItemsBean> items;

    public List<ItemsBean> getItems() {
        return items;
    }

    public void setItems(List<ItemsBean> items) {
        this.items = items;
    }

    public static class ItemsBean {
        @Expose
        private String explain;
        /**
         * The three dates stay raw Long values with no unit conversion here. A missing key gives
         * null, and a fractional number in the JSON makes parsing fail.
         */
        @Expose
        private Long announcement_date;
        @Expose
        private Long exright_date;
        @Expose
        private Long dividend_date;

        public String getExplain() {
            return explain;
        }

        public void setExplain(String explain) {
            this.explain = explain;
        }

        public Long getAnnouncement_date() {
            return announcement_date;
        }

        public void setAnnouncement_date(Long announcement_date) {
            this.announcement_date = announcement_date;
        }

        public Long getExright_date() {
            return exright_date;
        }

        public void setExright_date(Long exright_date) {
            this.exright_date = exright_date;
        }

        public Long getDividend_date() {
            return dividend_date;
        }

        public void setDividend_date(Long dividend_date) {
            this.dividend_date = dividend_date;
        }
    }
}
