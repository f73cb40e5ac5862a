/*
 * Gson model of a short-selling response. It holds a list of rows and one update time for the
 * whole batch. Neither the outer bean nor its nested row type has logic: each getter returns its
 * field as read, and each setter replaces it. Every field is marked @Expose, which matters when
 * the Gson instance skips unannotated fields. No field has @SerializedName, so each JSON key
 * follows the field name, not the camelCase accessor name. All numbers are boxed, so a key missing
 * from the response leaves null rather than zero.
 */
package com.sollenex.android.stockmodule.model;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class ShortSellingBean {
    @Expose
    private ArrayList<ShortSelling> items;
    @Expose
    private Long update_date;

    /**
     * Returns the stored list itself, so changes the caller makes to it are seen by this bean.
     */
    public ArrayList<ShortSelling> getItems() {
        return items;
    }

    public void setItems(ArrayList<ShortSelling> items) {
        this.items = items;
    }

    /**
     * The accessor is named getUpdateDate, but Gson sets the field update_date directly and never
     * goes through this method.
     */
    public Long getUpdateDate() {
        return update_date;
    }

    public void setUpdateDate(Long update_date) {
        this.update_date = update_date;
    }


    /**
     * One row of the list; the fields declared here are added to whatever FundShareBaseBean
     * supplies.
     */
    public static class ShortSelling extends FundShareBaseBean{
        @Expose
        private String symbol;
        @Expose
        private String name;
        /**
         * Boxed Long, so an absent timestamp stays null, and unboxing it without a check throws
         * NullPointerException.
         */
        @Expose
        private Long timestamp;
        //成交量
        @Expose
        private Double volume;
        //卖空成交量占比
        @Expose
        private Double ssales_vol_ratio;
        //卖空金额
        @Expose
        private Double ssales_amt;
        //收盘价
        @Expose
        private Double close;
        //涨跌幅
        @Expose
        private Double percent;
        //截止当日为止融券余额量
        @Expose
        private Double short_position_vol;
        //截止当日为止融券余额
        @Expose
        private Double short_position_amt;
        //截止当日为止融券余额占流通市值比
        @Expose
        private Double short_position_avg;
        //截止当日为止融券余额占可卖空股数
        @Expose
        private Double short_position_ratio;
        //卖空股数
        @Expose
        private Double ssales_vol;
        //日均成交量
        @Expose
        private Double avg_daily_share_vol;
        /**
         * Taken as sent, like the other figures; nothing in this class derives it from the volume
         * or position fields.
         */
        @Expose
        private Double day_to_cover;

        public String getSymbol() {
            return symbol;
        }

        public void setSymbol(String symbol) {
            this.symbol = symbol;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public Long getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(Long timestamp) {
            this.timestamp = timestamp;
        }

        public Double getVolume() {
            return volume;
        }

        public void setVolume(Double volume) {
            this.volume = volume;
        }


        /**
         * Only the field names decide which JSON keys are read; these camelCase accessors over
         * snake_case fields play no part in parsing.
         */
        public Double getSsalesVolRatio() {
            return ssales_vol_ratio;
        }

        public void setSsalesVolRatio(Double ssales_vol_ratio) {
            this.ssales_vol_ratio = ssales_vol_ratio;
        }

        public Double getSsalesAmt() {
            return ssales_amt;
        }

        public void setSsalesAmt(Double ssales_amt) {
            this.ssales_amt = ssales_amt;
        }

        public Double getClose() {
            return close;
        }

        public void setClose(Double close) {
            this.close = close;
        }

        public Double getPercent() {
            return percent;
        }

        public void setPercent(Double percent) {
            this.percent = percent;
        }

        public Double getShortPositionVol() {
            return short_position_vol;
        }

        public void setShortPositionVol(Double short_position_vol) {
            this.short_position_vol = short_position_vol;
        }

        public Double getShortPositionAmt() {
            return short_position_amt;
        }

        public void setShortPositionAmt(Double short_position_amt) {
            this.short_position_amt = short_position_amt;
        }

        public Double getShortPositionAvg() {
            return short_position_avg;
        }

        public void setShortPositionAvg(Double short_position_avg) {
            this.short_position_avg = short_position_avg;
        }

        public Double getShortPositionRatio() {
            return short_position_ratio;
        }

        public void setShortPositionRatio(Double short_position_ratio) {
            this.short_position_ratio = short_position_ratio;
        }

        public Double getSsalesVol() {
            return ssales_vol;
        }

        public void setSsalesVol(Double ssales_vol) {
            this.ssales_vol = ssales_vol;
        }

        public Double getAvgDailyShareVol() {
            return avg_daily_share_vol;
        }

        public void setAvgDailyShareVol(Double avg_daily_share_vol) {
            this.avg_daily_share_vol = avg_daily_share_vol;
        }

        public Double getDayToCover() {
            return day_to_cover;
        }

        public void setDayToCover(Double day_to_cover) {
            this.day_to_cover = day_to_cover;
        }


    }
}
