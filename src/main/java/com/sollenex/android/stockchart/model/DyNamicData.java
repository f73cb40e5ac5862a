package com.sollenex.android.stockchart.model;

import com.sollenex.android.stockchart.util.ChartUtils;

import java.util.List;

/**
 * A point of the market dynamics index (/v5/stock/dynamic/index items): at its time, the title
 * of the change (a stock's sudden rise ...), the stocks it names with their change, a colour
 * code by its direction, and whether the chart marks it.
 */
public class DyNamicData {

    private long timestamp;
    private String title;
    private String detail;
    private double color;
    private boolean show;
    private List<StocksBean> stocks;

    public long getTimestamp() {
        return timestamp;
    }

    public String getTitle() {
        return title;
    }

    /** the text under the title telling what changed, when the change has one */
    public String getDetail() {
        return detail;
    }

    /** positive for a rise, negative for a fall */
    public double getColor() {
        return color;
    }

    public boolean isShow() {
        return show;
    }

    public List<StocksBean> getStocks() {
        return stocks;
    }

    /** the minute of the point, as the time-sharing points are matched to it */
    public String getYMDHM() {
        return ChartUtils.formatYMDHM(timestamp);
    }

    public static class StocksBean {
        private String name;
        private String symbol;
        private Double percent;

        public String getName() {
            return name;
        }

        public String getSymbol() {
            return symbol;
        }

        public Double getPercent() {
            return percent;
        }

        public void setPercent(double percent) {
            this.percent = percent;
        }
    }
}
