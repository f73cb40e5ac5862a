/*
 * Gson model of earnings forecasts, holding one actual-figures item and a list of forecast items
 * of the same shape. Both are Serializable and use the field names as JSON keys. Each item holds a
 * year plus three boxed numbers.
 */
package com.sollenex.android.stockmodule.model.f10.cn;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class F10CNCompositeEarningForecast implements Serializable{

    /**
     * A single item, not a list. It stays null when the key is absent.
     */
    @Expose
    private ForecastItem really;

    @Expose
    private List<ForecastItem> forecast;

    public List<ForecastItem> getForecast() {
        return forecast;
    }

    public void setForecast(List<ForecastItem> forecast) {
        this.forecast = forecast;
    }

    public ForecastItem getReally() {
        return really;
    }

    public void setReally(ForecastItem really) {
        this.really = really;
    }

    /**
     * 实际预测的item
     */
    public static class ForecastItem implements Serializable{

        /**
         * Primitive long, so a missing year reads as 0. The three numeric fields below are boxed
         * Doubles and stay null when their keys are missing.
         */
        @Expose
        private long year;
        @Expose
        private Double eps;
        @Expose
        private Double totalRevenue;
        @Expose
        private Double netProfitAtsopc;

        public long getYear() {
            return year;
        }

        public void setYear(long year) {
            this.year = year;
        }

        public Double getEps() {
            return eps;
        }

        public void setEps(Double eps) {
            this.eps = eps;
        }

        public Double getTotalRevenue() {
            return totalRevenue;
        }

        public void setTotalRevenue(Double totalRevenue) {
            this.totalRevenue = totalRevenue;
        }

        public Double getNetProfitAtsopc() {
            return netProfitAtsopc;
        }

        public void setNetProfitAtsopc(Double netProfitAtsopc) {
            this.netProfitAtsopc = netProfitAtsopc;
        }
    }


}
