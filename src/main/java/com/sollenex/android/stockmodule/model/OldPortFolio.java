/*
 * Holds one quote row as a flat set of mutable fields with a getter and a setter each, filled by
 * Gson from the list JSON. Most snake_case keys reach camelCase fields through SerializedName,
 * while pe_ttm and issue_date_ts keep the key as their own name. The core quote values current,
 * change and percentage, and tickSize and hotValue, are primitives that read 0 when absent. The
 * optional columns are boxed and stay null, so a caller can tell a missing column from a real
 * zero.
 */
package com.sollenex.android.stockmodule.model;

import com.google.gson.annotations.SerializedName;

/**
 * A row of the screener, rank and global market lists (/v5/stock/screener/quote/list ...): the quote of one stock with the column the list is sorted by.
 */
public class OldPortFolio {

    private String symbol;
    private String code;
    private String name;
    private String type;
    /**
     * A primitive, so a row built by the two-argument constructor, or one without a quote, shows 0
     * here.
     */
    private double current;
    /**
     * The JSON key chg lands in change, which callers read through getChange.
     */
    @SerializedName("chg")
    private double change;
    /**
     * The key percent lands in percentage; percent5m below is a separate key for a different
     * change.
     */
    @SerializedName("percent")
    private double percentage;
    /**
     * Without an annotation, Gson under its default naming matches the key percent5m exactly.
     */
    private Double percent5m;
    @SerializedName("current_year_percent")
    private Double currentYearPercent;
    @SerializedName("volume_ratio")
    private Double volumeRatio;
    @SerializedName("main_net_inflows")
    private Double mainNetInflows;
    /**
     * Volume and amount are Doubles, so large totals do not overflow an int, and they stay null
     * when the list omits them.
     */
    private Double volume;
    private Double amount;
    @SerializedName("first_percent")
    private Double firstPercent;
    @SerializedName("total_percent")
    private Double totalPercent;
    @SerializedName("income_cagr")
    private Double incomeCagr;
    @SerializedName("net_profit_cagr")
    private Double netProfitCagr;
    @SerializedName("market_capital")
    private Double marketCapital;
    @SerializedName("float_market_capital")
    private Double floatMarketCapital;
    @SerializedName("dividend_yield")
    private Double dividendYield;
    @SerializedName("float_shares")
    private Double floatShares;
    @SerializedName("total_shares")
    private Double totalShares;
    private Double amplitude;
    @SerializedName("turnover_rate")
    private Double turnoverRate;
    private Double pb;
    @SerializedName("pb_ttm")
    private Double pbTtm;
    @SerializedName("roe_ttm")
    private Double roeTtm;
    private Double ps;
    private Double pcf;
    /**
     * Kept as a String, unlike the other ratios, so callers must parse it before doing arithmetic;
     * a non-numeric value passes through unchanged.
     */
    private String pe_ttm;
    /**
     * Boxed Long; null when the list does not carry follower counts.
     */
    private Long followers;
    /**
     * Primitive, so a missing tick_size reads 0.0; code that uses it as a price step or a divisor
     * must handle 0.
     */
    @SerializedName("tick_size")
    private double tickSize;
    /**
     * Boxed Integer; unboxing it when lot_size was absent throws NullPointerException.
     */
    @SerializedName("lot_size")
    private Integer lotSize;
    /**
     * Boxed like lotSize, so an absent increment stays null rather than 0.
     */
    private Integer increment;
    private Double value;
    /**
     * Primitive, unlike the other optional columns, so an absent hot_value reads 0.0 and cannot be
     * told from a real zero.
     */
    @SerializedName("hot_value")
    private double hotValue;
    /**
     * The field name is the JSON key itself, so its underscore spelling also shows up in the
     * getter and the setter.
     */
    private Long issue_date_ts;
    private Double premium;
    @SerializedName("net_profit")
    private Double netProfit;

    /**
     * Gson uses this no-argument constructor to create a row before it sets the fields; every
     * field starts at null or 0.
     */
    public OldPortFolio() {
    }

    /**
     * Builds a row that has only a name and a symbol; every quote field stays 0 or null until it
     * is set.
     */
    public OldPortFolio(String name, String symbol) {
        this.name = name;
        this.symbol = symbol;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public double getCurrent() {
        return current;
    }

    public void setCurrent(double current) {
        this.current = current;
    }

    public double getChange() {
        return change;
    }

    public void setChange(double change) {
        this.change = change;
    }

    public double getPercentage() {
        return percentage;
    }

    public void setPercentage(double percentage) {
        this.percentage = percentage;
    }

    public Double getPercent5m() {
        return percent5m;
    }

    public void setPercent5m(Double percent5m) {
        this.percent5m = percent5m;
    }

    public Double getCurrentYearPercent() {
        return currentYearPercent;
    }

    public void setCurrentYearPercent(Double currentYearPercent) {
        this.currentYearPercent = currentYearPercent;
    }

    public Double getVolumeRatio() {
        return volumeRatio;
    }

    public void setVolumeRatio(Double volumeRatio) {
        this.volumeRatio = volumeRatio;
    }

    public Double getMainNetInflows() {
        return mainNetInflows;
    }

    public void setMainNetInflows(Double mainNetInflows) {
        this.mainNetInflows = mainNetInflows;
    }

    public Double getVolume() {
        return volume;
    }

    public void setVolume(Double volume) {
        this.volume = volume;
    }

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public Double getFirstPercent() {
        return firstPercent;
    }

    public void setFirstPercent(Double firstPercent) {
        this.firstPercent = firstPercent;
    }

    public Double getTotalPercent() {
        return totalPercent;
    }

    public void setTotalPercent(Double totalPercent) {
        this.totalPercent = totalPercent;
    }

    public Double getIncomeCagr() {
        return incomeCagr;
    }

    public void setIncomeCagr(Double incomeCagr) {
        this.incomeCagr = incomeCagr;
    }

    public Double getNetProfitCagr() {
        return netProfitCagr;
    }

    public void setNetProfitCagr(Double netProfitCagr) {
        this.netProfitCagr = netProfitCagr;
    }

    public Double getMarketCapital() {
        return marketCapital;
    }

    public void setMarketCapital(Double marketCapital) {
        this.marketCapital = marketCapital;
    }

    public Double getFloatMarketCapital() {
        return floatMarketCapital;
    }

    public void setFloatMarketCapital(Double floatMarketCapital) {
        this.floatMarketCapital = floatMarketCapital;
    }

    public Double getDividendYield() {
        return dividendYield;
    }

    public void setDividendYield(Double dividendYield) {
        this.dividendYield = dividendYield;
    }

    public Double getFloatShares() {
        return floatShares;
    }

    public void setFloatShares(Double floatShares) {
        this.floatShares = floatShares;
    }

    public Double getTotalShares() {
        return totalShares;
    }

    public void setTotalShares(Double totalShares) {
        this.totalShares = totalShares;
    }

    public Double getAmplitude() {
        return amplitude;
    }

    public void setAmplitude(Double amplitude) {
        this.amplitude = amplitude;
    }

    public Double getTurnoverRate() {
        return turnoverRate;
    }

    public void setTurnoverRate(Double turnoverRate) {
        this.turnoverRate = turnoverRate;
    }

    public Double getPb() {
        return pb;
    }

    public void setPb(Double pb) {
        this.pb = pb;
    }

    public Double getPbTtm() {
        return pbTtm;
    }

    public void setPbTtm(Double pbTtm) {
        this.pbTtm = pbTtm;
    }

    public Double getRoeTtm() {
        return roeTtm;
    }

    public void setRoeTtm(Double roeTtm) {
        this.roeTtm = roeTtm;
    }

    public Double getPs() {
        return ps;
    }

    public void setPs(Double ps) {
        this.ps = ps;
    }

    public Double getPcf() {
        return pcf;
    }

    public void setPcf(Double pcf) {
        this.pcf = pcf;
    }

    /**
     * Returns the raw string as sent, possibly null, not a parsed number.
     */
    public String getPe_ttm() {
        return pe_ttm;
    }

    public void setPe_ttm(String pe_ttm) {
        this.pe_ttm = pe_ttm;
    }

    public Long getFollowers() {
        return followers;
    }

    public void setFollowers(Long followers) {
        this.followers = followers;
    }

    public double getTickSize() {
        return tickSize;
    }

    public void setTickSize(double tickSize) {
        this.tickSize = tickSize;
    }

    /**
     * May return null; unbox it only after a check.
     */
    public Integer getLotSize() {
        return lotSize;
    }

    public void setLotSize(Integer lotSize) {
        this.lotSize = lotSize;
    }

    /**
     * May return null when the list carries no increment.
     */
    public Integer getIncrement() {
        return increment;
    }

    public void setIncrement(Integer increment) {
        this.increment = increment;
    }

    public Double getValue() {
        return value;
    }

    public void setValue(Double value) {
        this.value = value;
    }

    public double getHotValue() {
        return hotValue;
    }

    public void setHotValue(double hotValue) {
        this.hotValue = hotValue;
    }

    /**
     * May return null; no time unit is fixed by this class.
     */
    public Long getIssue_date_ts() {
        return issue_date_ts;
    }

    public void setIssue_date_ts(Long issue_date_ts) {
        this.issue_date_ts = issue_date_ts;
    }

    public Double getPremium() {
        return premium;
    }

    public void setPremium(Double premium) {
        this.premium = premium;
    }

    public Double getNetProfit() {
        return netProfit;
    }

    public void setNetProfit(Double netProfit) {
        this.netProfit = netProfit;
    }
}
