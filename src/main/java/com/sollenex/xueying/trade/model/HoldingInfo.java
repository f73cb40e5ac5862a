/*
 * Holds one stock position as a mutable bean: symbol, name and market details as strings; cost,
 * value, profit figures and quantity as doubles; a tradable flag; a user remark and tag; and an
 * integer display position. Every field is set and read through plain accessors with no checks or
 * derived values, so the object holds exactly what its producer put in.
 */
package com.sollenex.xueying.trade.model;

/**
 * 股票持仓信息
 */
public class HoldingInfo {
    /**
     * 合约代码
     */
    private String symbol;
    /**
     * 合约名称
     */
    private String name;
    /**
     * 加权成本价
     */
    private double averageCost;
    /**
     * 市场
     */
    private String market;
    /**
     * 币种
     */
    private String currency;
    /**
     * 交易所
     */
    private String exchange;
    /**
     * 市值
     */
    private double marketValue;
    /**
     *持仓盈亏
     */
    private double profit;
    /**
     * 自定义备注
     */
    private String remark;
    /**
     * 自定义标签
     */
    private String tag;
    /**
     * 持仓收益率
     */
    private double profitRate;
    /**
     * 当日盈亏
     */
    private double dayProfit;
    /**
     * 持仓数量
     */
    private double holdingQuantity;
    /**
     * 是否可以做卖出类交易
     */
    private boolean tradable;
    /**
     * 持仓顺序
     */
    private int sortOrder;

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

    /**
     * The value is stored as given. Nothing here links averageCost, marketValue, profit,
     * profitRate and holdingQuantity, so whoever changes one must keep the others consistent.
     */
    public double getAverageCost() {
        return averageCost;
    }

    public void setAverageCost(double averageCost) {
        this.averageCost = averageCost;
    }

    public void setMarket(String market) {
        this.market = market;
    }

    public String getMarket() {
        return market;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getCurrency() {
        return currency;
    }

    public void setExchange(String exchange) {
        this.exchange = exchange;
    }

    public double getMarketValue() {
        return marketValue;
    }

    public void setMarketValue(double marketValue) {
        this.marketValue = marketValue;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public double getProfit() {
        return profit;
    }

    public void setProfit(double profit) {
        this.profit = profit;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * profitRate is not computed here from profit and averageCost. Its scale, fraction or percent,
     * is whatever the setter received.
     */
    public double getProfitRate() {
        return profitRate;
    }

    public void setProfitRate(double profitRate) {
        this.profitRate = profitRate;
    }

    public double getDayProfit() {
        return dayProfit;
    }

    public void setDayProfit(double dayProfit) {
        this.dayProfit = dayProfit;
    }

    public double getHoldingQuantity() {
        return holdingQuantity;
    }

    /**
     * The quantity is kept as a double, so a fractional quantity such as 0.5 survives. An unset
     * quantity reads as 0.0.
     */
    public void setHoldingQuantity(double holdingQuantity) {
        this.holdingQuantity = holdingQuantity;
    }

    public String getExchange() {
        return exchange;
    }

    /**
     * An instance whose setTradable was never called reports false, that is, not open to sell-side
     * trades.
     */
    public boolean isTradable() {
        return tradable;
    }

    public void setTradable(boolean tradable) {
        this.tradable = tradable;
    }

    public String getRemark() {
        return remark;
    }

    public String getTag() {
        return tag;
    }

    /**
     * Positions that were never assigned all read as 0, so they tie when items are ordered by this
     * value.
     */
    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }
}
