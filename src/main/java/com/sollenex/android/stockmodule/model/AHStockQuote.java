/*
 * Holds one AH compare item as Gson reads it: each field gets the JSON key named in its
 * SerializedName. With no setters and no constructor logic, the values come only from that
 * deserialization and are read back unchanged through the getters. The A-share side (the _cn keys)
 * and the Hong Kong side (the _hk keys) sit in parallel fields, followed by the shared ratio
 * values and the sort keys.
 */
package com.sollenex.android.stockmodule.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The A and H quotes of a dual-listed stock (/v5/stock/ah/compare items): each side's code, name,
 * price and change, the premium, and the snapshot values the AH rank lists sort by (the list's
 * order_by keys). Every value is boxed, so one missing from the JSON stays null.
 */
public class AHStockQuote {
    /**
     * Expose only takes effect when the Gson instance is built to exclude fields without it; a
     * Gson built that way skips a field that lacks the annotation on read, so a new field needs
     * both annotations.
     */
    @Expose @SerializedName("symbol_cn") private String symbolCn;
    @Expose @SerializedName("name_cn") private String nameCn;
    @Expose @SerializedName("current_cn") private Double currentCn;
    @Expose @SerializedName("percent_cn") private Double percentCn;
    @Expose @SerializedName("symbol_hk") private String symbolHk;
    @Expose @SerializedName("name_hk") private String nameHk;
    @Expose @SerializedName("current_hk") private Double currentHk;
    @Expose @SerializedName("percent_hk") private Double percentHk;
    /**
     * Read from its own key, separate from current_hk, so the two Hong Kong prices are stored side
     * by side and neither is computed from the other here.
     */
    @Expose @SerializedName("current_hk_hkd") private Double currentHkHkd;
    @Expose @SerializedName("price_ratio") private Double priceRatio;
    @Expose @SerializedName("premium") private Double premium;
    @Expose @SerializedName("tick_size") private Double tickSize;
    @Expose @SerializedName("market_capital") private Double marketCapital;
    @Expose @SerializedName("percent5m") private Double percent5m;
    @Expose @SerializedName("current_year_percent") private Double currentYearPercent;
    @Expose @SerializedName("volume_ratio") private Double volumeRatio;
    @Expose @SerializedName("dividend_yield") private Double dividendYield;
    @Expose @SerializedName("float_shares") private Double floatShares;
    @Expose @SerializedName("amount") private Double amount;
    @Expose @SerializedName("volume") private Double volume;
    @Expose @SerializedName("main_net_inflows") private Double mainNetInflows;
    @Expose @SerializedName("total_shares") private Double totalShares;
    @Expose @SerializedName("pe_ttm") private Double peTtm;
    @Expose @SerializedName("amplitude") private Double amplitude;
    @Expose @SerializedName("turnover_rate") private Double turnoverRate;
    @Expose @SerializedName("pb") private Double pb;
    /**
     * The one Long field: a followers value written with a fraction, such as 12.5, makes Gson's
     * long reading fail instead of being kept, while 12 or 12.0 reads as 12.
     */
    @Expose @SerializedName("followers") private Long followers;

    public String getSymbolCn() {
        return symbolCn;
    }

    public String getNameCn() {
        return nameCn;
    }

    /**
     * Returns the boxed value as stored; a caller unboxing into a double, as in double p =
     * getCurrentCn(), throws NullPointerException when the key was absent, so check for null
     * first.
     */
    public Double getCurrentCn() {
        return currentCn;
    }

    public Double getPercentCn() {
        return percentCn;
    }

    public String getSymbolHk() {
        return symbolHk;
    }

    public String getNameHk() {
        return nameHk;
    }

    public Double getCurrentHk() {
        return currentHk;
    }

    public Double getPercentHk() {
        return percentHk;
    }

    public Double getCurrentHkHkd() {
        return currentHkHkd;
    }

    public Double getPriceRatio() {
        return priceRatio;
    }

    public Double getPremium() {
        return premium;
    }

    public Double getTickSize() {
        return tickSize;
    }

    public Double getMarketCapital() {
        return marketCapital;
    }

    public Double getPercent5m() {
        return percent5m;
    }

    public Double getCurrentYearPercent() {
        return currentYearPercent;
    }

    public Double getVolumeRatio() {
        return volumeRatio;
    }

    public Double getDividendYield() {
        return dividendYield;
    }

    public Double getFloatShares() {
        return floatShares;
    }

    public Double getAmount() {
        return amount;
    }

    public Double getVolume() {
        return volume;
    }

    public Double getMainNetInflows() {
        return mainNetInflows;
    }

    public Double getTotalShares() {
        return totalShares;
    }

    public Double getPeTtm() {
        return peTtm;
    }

    public Double getAmplitude() {
        return amplitude;
    }

    public Double getTurnoverRate() {
        return turnoverRate;
    }

    public Double getPb() {
        return pb;
    }

    public Long getFollowers() {
        return followers;
    }
}
