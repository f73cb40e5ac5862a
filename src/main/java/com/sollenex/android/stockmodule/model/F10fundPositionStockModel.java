package com.sollenex.android.stockmodule.model;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * The top holdings of a fund at a report date (/v5/stock/f10/fund/top_stock), with the report
 * dates to choose from. The JSON keys are the snake_case forms of the field names, as in F10fundPositionHolderModel.
 */
public class F10fundPositionStockModel {
    @Expose private List<ItemsStockBean> items;
    @Expose private List<Long> times;

    public List<ItemsStockBean> getItems() {
        return items;
    }

    public List<Long> getTimes() {
        return times;
    }

    public static class ItemsStockBean {
        @Expose private String stockName;
        @Expose private String symbol;
        @Expose private long holdNum;
        @Expose private double marketValue;
        @Expose private double holdRatio;

        public String getStockName() {
            return stockName;
        }

        public String getSymbol() {
            return symbol;
        }

        public long getHoldNum() {
            return holdNum;
        }

        public double getMarketValue() {
            return marketValue;
        }

        public double getHoldRatio() {
            return holdRatio;
        }
    }
}
