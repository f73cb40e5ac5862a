package com.sollenex.android.stockmodule.model;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * The insider trades of a US stock (/v5/stock/f10/us/innertrans): one item a trade.
 */
public class USF10StockChange {

    @Expose
    private List<ItemsBean> items;

    public List<ItemsBean> getItems() {
        return items;
    }

    public static class ItemsBean {
        /** who reported the trade */
        @Expose
        private String reporter_name;
        /** trade date, epoch milliseconds */
        @Expose
        private Long td_date;
        /** shares traded, negative for a sale */
        @Expose
        private Double td_vol;
        /** shares held after the trade */
        @Expose
        private Double held_num_after_trading;

        public String getReporter_name() {
            return reporter_name;
        }

        public Long getTd_date() {
            return td_date;
        }

        public Double getTd_vol() {
            return td_vol;
        }

        public Double getHeld_num_after_trading() {
            return held_num_after_trading;
        }
    }
}
