/*
 * Holds one row of quote or fund data as parsed by Gson. Each JSON key maps to one field, and each
 * field has a plain getter and setter with no logic. Every field carries @Expose, which only has
 * an effect when the Gson instance is built to skip unmarked fields. Two fields also accept an
 * alternate key. Defaults set in declarations, such as lotSize 1 and type -1, survive only when
 * their key is absent from the JSON. The other boxed fields stay null in that case.
 */
package com.sollenex.android.stockmodule.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TopListQuote {

    /**
     * symbol, code and name are set to null explicitly, which matches Java's default for object
     * fields, so a response without these keys leaves them null.
     */
    @Expose
    private String symbol = null;
    @Expose
    private String code = null;
    @Expose
    private String name = null;
    /**
     * Gson builds the object through the implicit no-argument constructor, so this initializer
     * runs first and a response without lotSize keeps 1. The field is boxed, so a key present with
     * a JSON null still replaces it with null.
     */
    @Expose
    private Integer lotSize = 1;
    /**
     * Like the other Double fields, current is null whenever its key is missing. Assigning it to a
     * primitive, as in double c = getCurrent(), then throws NullPointerException for such rows.
     */
    @Expose
    private Double current;
    /**
     * Read from the key change or, failing that, chg. Gson writes it back only as change. If a
     * payload carries both keys, whichever one Gson reads last is kept.
     */
    @Expose
    @SerializedName(value = "change", alternate = "chg")
    private Double change;
    @Expose
    private Double open;
    @Expose
    private Double close;
    @Expose
    private Double marketCapital; //总市值
    @Expose
    private Double floatMarketCapital;
    @Expose
    private Double volume;//成交量
    @Expose
    private Double dividend;//每股股息
    @Expose
    private Double high;
    @Expose
    private Double low;
    @Expose
    private Double amount;
    @Expose
    private Double eps;
    /**
     * totalShares is a Double while floatShares below is a Long, so the two share counts arrive as
     * different number types. A fractional floatShares value in the JSON makes Gson fail to parse
     * the whole object.
     */
    @Expose
    private Double totalShares; //总股本
    @Expose
    private Long floatShares;
    @Expose
    private Double yield;
    @Expose
    private Double turnoverRate;
    @Expose
    private Double volumeRatio;
    @Expose
    private Double currentYearPercent;
    @Expose
    private Double dividendYield;
    @Expose
    private Double amplitude;
    @Expose
    private Double tickSize;
    @Expose
    private Double roeTtm;
    @Expose
    private Double incomeCagr;
    @Expose
    private Double netProfitCagr;
    @Expose
    private Double pbTtm;
    @Expose
    private Double pb;
    @Expose
    private Double ps;
    @Expose
    private Double pcf;
    @Expose
    private Double mainNetInflows;
    @Expose
    private Double totalPercent;
    @Expose
    private Double firstPercent;
    @Expose
    private Double percent5m;
    /**
     * The Integer fields increment, tweet, rankChange and tradeSession reject fractional JSON
     * numbers. Values outside the int range also make parsing fail.
     */
    @Expose
    private Integer increment;
    @Expose
    private Double value; //基金规模、成交额
    /**
     * followers is a Long, so counts above the int range parse, but a fractional value does not.
     */
    @Expose
    private Long followers;
    @Expose
    private Integer tweet;
    @Expose
    private Integer rankChange;
    @Expose
    private Double percentExt;
    @Expose
    private Double currentExt;
    /**
     * This field is a primitive with default -1, so it can never be null. A missing key keeps -1,
     * and Gson's reflective adapter skips a JSON null for primitive fields, so -1 stays in that
     * case too.
     */
    @Expose
    private int type = -1;
    @Expose
    private Double peTtm;
    /**
     * Read from percentage or, failing that, percent. Gson writes it back only as percentage.
     */
    @Expose
    @SerializedName(value = "percentage", alternate = "percent")
    private Double percent; //涨幅
    @Expose
    private Double peLyr; // 静态 市盈率
    @Expose
    private Double lastClose;//前收盘价
    /**
     * issueDateTs is kept as the raw Long from the JSON, and no conversion to a date type happens
     * in this class.
     */
    @Expose
    private Long issueDateTs; //上市日期
    /**
     * Gson maps fields, not methods, so the JSON key is isMain, taken from the field name, even
     * though the accessors are isMain() and setMain(). A missing key leaves the field false.
     */
    @Expose
    private boolean isMain;
    @Expose
    private Double netProfit;
    @Expose
    private Double growthRateMonth1;
    @Expose
    private Double growthRateMonth3;
    @Expose
    private Double growthRateMonth6;
    @Expose
    private Double growthRateYear;
    @Expose
    private Double unitNetValue; //单位净值
    @Expose
    private Integer tradeSession;

    public String getSymbol() {
        return symbol;
    }

    /**
     * Like every setter in the class, this stores the argument as given with no check, so null is
     * accepted.
     */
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

    /**
     * Returns the boxed value, which is null for rows whose JSON lacked current.
     */
    public Double getCurrent() {
        return current;
    }

    public void setCurrent(Double current) {
        this.current = current;
    }

    public Double getChange() {
        return change;
    }

    public void setChange(Double change) {
        this.change = change;
    }

    public Double getOpen() {
        return open;
    }

    public void setOpen(Double open) {
        this.open = open;
    }

    public Double getClose() {
        return close;
    }

    public void setClose(Double close) {
        this.close = close;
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

    public Double getVolume() {
        return volume;
    }

    public void setVolume(Double volume) {
        this.volume = volume;
    }

    public Double getDividend() {
        return dividend;
    }

    public void setDividend(Double dividend) {
        this.dividend = dividend;
    }

    public Double getHigh() {
        return high;
    }

    public void setHigh(Double high) {
        this.high = high;
    }

    public Double getLow() {
        return low;
    }

    public void setLow(Double low) {
        this.low = low;
    }

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public Double getEps() {
        return eps;
    }

    public void setEps(Double eps) {
        this.eps = eps;
    }

    public Double getTotalShares() {
        return totalShares;
    }

    public void setTotalShares(Double totalShares) {
        this.totalShares = totalShares;
    }

    public Long getFloatShares() {
        return floatShares;
    }

    public void setFloatShares(Long floatShares) {
        this.floatShares = floatShares;
    }

    public Double getYield() {
        return yield;
    }

    public void setYield(Double yield) {
        this.yield = yield;
    }

    public Double getTurnoverRate() {
        return turnoverRate;
    }

    public void setTurnoverRate(Double turnoverRate) {
        this.turnoverRate = turnoverRate;
    }

    public Double getVolumeRatio() {
        return volumeRatio;
    }

    public void setVolumeRatio(Double volumeRatio) {
        this.volumeRatio = volumeRatio;
    }

    public Double getCurrentYearPercent() {
        return currentYearPercent;
    }

    public void setCurrentYearPercent(Double currentYearPercent) {
        this.currentYearPercent = currentYearPercent;
    }

    public Double getDividendYield() {
        return dividendYield;
    }

    public void setDividendYield(Double dividendYield) {
        this.dividendYield = dividendYield;
    }

    public Double getAmplitude() {
        return amplitude;
    }

    public void setAmplitude(Double amplitude) {
        this.amplitude = amplitude;
    }

    public Double getTickSize() {
        return tickSize;
    }

    public void setTickSize(Double tickSize) {
        this.tickSize = tickSize;
    }

    /**
     * Returns 1 when the response had no lotSize key, but returns null when the key was present
     * with a null value.
     */
    public Integer getLotSize() {
        return lotSize;
    }

    /**
     * No check is made here, so null, zero or negative lot sizes are stored exactly as passed.
     */
    public void setLotSize(Integer lotSize) {
        this.lotSize = lotSize;
    }

    public Double getRoeTtm() {
        return roeTtm;
    }

    public void setRoeTtm(Double roeTtm) {
        this.roeTtm = roeTtm;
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

    public Double getPbTtm() {
        return pbTtm;
    }

    public void setPbTtm(Double pbTtm) {
        this.pbTtm = pbTtm;
    }

    public Double getPb() {
        return pb;
    }

    public void setPb(Double pb) {
        this.pb = pb;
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

    public Double getMainNetInflows() {
        return mainNetInflows;
    }

    public void setMainNetInflows(Double mainNetInflows) {
        this.mainNetInflows = mainNetInflows;
    }

    public Double getTotalPercent() {
        return totalPercent;
    }

    public void setTotalPercent(Double totalPercent) {
        this.totalPercent = totalPercent;
    }

    public Double getFirstPercent() {
        return firstPercent;
    }

    public void setFirstPercent(Double firstPercent) {
        this.firstPercent = firstPercent;
    }

    public Double getPercent5m() {
        return percent5m;
    }

    public void setPercent5m(Double percent5m) {
        this.percent5m = percent5m;
    }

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

    public Long getFollowers() {
        return followers;
    }

    public void setFollowers(Long followers) {
        this.followers = followers;
    }

    public Integer getTweet() {
        return tweet;
    }

    public void setTweet(Integer tweet) {
        this.tweet = tweet;
    }

    public Integer getRankChange() {
        return rankChange;
    }

    public void setRankChange(Integer rankChange) {
        this.rankChange = rankChange;
    }

    public Double getPercentExt() {
        return percentExt;
    }

    public void setPercentExt(Double percentExt) {
        this.percentExt = percentExt;
    }

    public Double getCurrentExt() {
        return currentExt;
    }

    public void setCurrentExt(Double currentExt) {
        this.currentExt = currentExt;
    }

    /**
     * Returns -1 until a key named type or a call to setType supplies another value.
     */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Double getPeTtm() {
        return peTtm;
    }

    public void setPeTtm(Double peTtm) {
        this.peTtm = peTtm;
    }

    /**
     * Holds whichever of percentage or percent Gson read, so callers get one value regardless of
     * which key the server sent.
     */
    public Double getPercent() {
        return percent;
    }

    public void setPercent(Double percent) {
        this.percent = percent;
    }

    public Double getPeLyr() {
        return peLyr;
    }

    public void setPeLyr(Double peLyr) {
        this.peLyr = peLyr;
    }

    public Double getLastClose() {
        return lastClose;
    }

    public void setLastClose(Double lastClose) {
        this.lastClose = lastClose;
    }

    public Long getIssueDateTs() {
        return issueDateTs;
    }

    public void setIssueDateTs(Long issueDateTs) {
        this.issueDateTs = issueDateTs;
    }

    /**
     * Returns the primitive field, so the result is false both when the key was false and when it
     * was absent.
     */
    public boolean isMain() {
        return isMain;
    }

    public void setMain(boolean main) {
        isMain = main;
    }

    public Double getNetProfit() {
        return netProfit;
    }

    public void setNetProfit(Double netProfit) {
        this.netProfit = netProfit;
    }

    public Double getGrowthRateMonth1() {
        return growthRateMonth1;
    }

    public void setGrowthRateMonth1(Double growthRateMonth1) {
        this.growthRateMonth1 = growthRateMonth1;
    }

    public Double getGrowthRateMonth3() {
        return growthRateMonth3;
    }

    public void setGrowthRateMonth3(Double growthRateMonth3) {
        this.growthRateMonth3 = growthRateMonth3;
    }

    public Double getGrowthRateMonth6() {
        return growthRateMonth6;
    }

    public void setGrowthRateMonth6(Double growthRateMonth6) {
        this.growthRateMonth6 = growthRateMonth6;
    }

    public Double getGrowthRateYear() {
        return growthRateYear;
    }

    public void setGrowthRateYear(Double growthRateYear) {
        this.growthRateYear = growthRateYear;
    }

    public Double getUnitNetValue() {
        return unitNetValue;
    }

    public void setUnitNetValue(Double unitNetValue) {
        this.unitNetValue = unitNetValue;
    }

    public Integer getTradeSession() {
        return tradeSession;
    }

    public void setTradeSession(Integer tradeSession) {
        this.tradeSession = tradeSession;
    }
}
