/*
 * Models a list response: Gson fills count and items from the top-level JSON, and each element of
 * items becomes an IndustryPlate. IndustryPlate fields take snake_case keys such as "ind_code" and
 * "top_stock_symbol". Unlike IndustryItem, these types are not Parcelable, and their getters hand
 * back the stored boxed values unchanged. Null therefore reaches the caller wherever a key was
 * absent.
 */
package com.sollenex.android.stockmodule.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class IndustryPlateBean {
    /**
     * Because count is a primitive int, a missing "count" reads as 0 rather than null. Nothing
     * here checks it against the size of items.
     */
    @Expose
    @SerializedName("count")
    private int count;

    /**
     * This is null if the response has no "items" key, so callers must check it before iterating.
     * It may also be an empty list.
     */
    @Expose
    @SerializedName("items")
    private List<IndustryPlate> items;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<IndustryPlate> getItems() {
        return items;
    }

    public void setItems(List<IndustryPlate> items) {
        this.items = items;
    }

    /**
     * This static nested class holds one sector row. Being static, Gson can create each element
     * without an enclosing IndustryPlateBean instance.
     */
    public static class IndustryPlate {

        @Expose
        @SerializedName("ind_code")
        private String ind_code;

        @Expose
        @SerializedName("name")
        private String name;

        /**
         * Every numeric value is boxed, so a field left out of an element stays null rather than
         * 0.
         */
        @Expose
        @SerializedName("percent")
        private Double percent; //涨幅

        @Expose
        @SerializedName("insuboutl")
        private Double insuboutl; //资金净流出

        @Expose
        @SerializedName("top_stock_symbol")
        private String top_stock_symbol; //领涨股票代码

        @Expose
        @SerializedName("top_stock_name")
        private String top_stock_name; //领涨股票名称

        /**
         * Counts are returned as raw Integer, without the "--" substitution that IndustryItem
         * applies to its counts.
         */
        @Expose
        @SerializedName("rise_count")
        private Integer rise_count; //上涨家数

        @Expose
        @SerializedName("flat_count")
        private Integer flat_count; //平盘家数

        @Expose
        @SerializedName("fall_count")
        private Integer fall_count; //下跌家数

        @Expose
        @SerializedName("turnover_rate")
        private Double turnover_rate; //换手率

        /**
         * The five-day value uses the key "percent5d" here, while IndustryItem keeps its five-day
         * value under "percentFive".
         */
        @Expose
        @SerializedName("percent5d")
        private Double percent5d; //5日涨幅

        @Expose
        @SerializedName("percent5m")
        private Double percent5m; //5分钟涨幅

        @Expose
        @SerializedName("volume_ratio")
        private Double volume_ratio; //量比

        @Expose
        @SerializedName("top_stock_percent")
        private Double top_stock_percent; //领涨股涨幅

        @Expose
        @SerializedName("top_stock_current")
        private Double top_stock_current; //领涨股当前价

        @Expose
        @SerializedName("ind_class")
        private String ind_class;  //板块分类 如证监会，申万

        /**
         * Accessor names follow the snake_case field names, so they differ from IndustryItem's
         * camelCase accessors for the same kinds of values.
         */
        public String getInd_code() {
            return ind_code;
        }

        public void setInd_code(String ind_code) {
            this.ind_code = ind_code;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public Double getPercent() {
            return percent;
        }

        public void setPercent(Double percent) {
            this.percent = percent;
        }

        public Double getInsuboutl() {
            return insuboutl;
        }

        public void setInsuboutl(Double insuboutl) {
            this.insuboutl = insuboutl;
        }

        public String getTop_stock_symbol() {
            return top_stock_symbol;
        }

        public void setTop_stock_symbol(String top_stock_symbol) {
            this.top_stock_symbol = top_stock_symbol;
        }

        public String getTop_stock_name() {
            return top_stock_name;
        }

        public void setTop_stock_name(String top_stock_name) {
            this.top_stock_name = top_stock_name;
        }

        /**
         * Returns null, not 0, when "rise_count" was absent.
         */
        public Integer getRise_count() {
            return rise_count;
        }

        public void setRise_count(Integer rise_count) {
            this.rise_count = rise_count;
        }

        public Integer getFlat_count() {
            return flat_count;
        }

        public void setFlat_count(Integer flat_count) {
            this.flat_count = flat_count;
        }

        public Integer getFall_count() {
            return fall_count;
        }

        public void setFall_count(Integer fall_count) {
            this.fall_count = fall_count;
        }

        public Double getTurnover_rate() {
            return turnover_rate;
        }

        public void setTurnover_rate(Double turnover_rate) {
            this.turnover_rate = turnover_rate;
        }

        public Double getPercent5d() {
            return percent5d;
        }

        public void setPercent5d(Double percent5d) {
            this.percent5d = percent5d;
        }

        public Double getPercent5m() {
            return percent5m;
        }

        public void setPercent5m(Double percent5m) {
            this.percent5m = percent5m;
        }

        public Double getVolume_ratio() {
            return volume_ratio;
        }

        public void setVolume_ratio(Double volume_ratio) {
            this.volume_ratio = volume_ratio;
        }

        public Double getTop_stock_percent() {
            return top_stock_percent;
        }

        public void setTop_stock_percent(Double top_stock_percent) {
            this.top_stock_percent = top_stock_percent;
        }

        public Double getTop_stock_current() {
            return top_stock_current;
        }

        public void setTop_stock_current(Double top_stock_current) {
            this.top_stock_current = top_stock_current;
        }

        public String getInd_class() {
            return ind_class;
        }

        public void setInd_class(String ind_class) {
            this.ind_class = ind_class;
        }
    }


}
