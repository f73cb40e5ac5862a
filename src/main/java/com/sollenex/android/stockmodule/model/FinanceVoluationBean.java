package com.sollenex.android.stockmodule.model;

import java.util.List;

/**
 * The valuation history of a stock (/v5/stock/finance/valuation_data): the points and the 30th and
 * 70th percentile lines.
 */
public class FinanceVoluationBean {

    private List<VoluationItem> items;
    private Double percentile30;
    private Double percentile70;

    public List<VoluationItem> getItems() {
        return items;
    }

    public Double getPercentile30() {
        return percentile30;
    }

    public Double getPercentile70() {
        return percentile70;
    }

    /** one day: its time, the valuation and where it stands in the history */
    public static class VoluationItem {
        private Long timestamp;
        private Double value;
        private Double percentile;

        public Long getTimestamp() {
            return timestamp;
        }

        public Double getValue() {
            return value;
        }

        public Double getPercentile() {
            return percentile;
        }
    }
}
