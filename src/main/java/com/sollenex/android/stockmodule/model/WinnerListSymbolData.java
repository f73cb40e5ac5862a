/*
 * Makes a winners row Comparable so Collections.sort or List.sort can order a list of them.
 * compareTo reads the static sortType, so the result depends on the last setSortType call, and the
 * type should be set immediately before sorting.
 */
package com.sollenex.android.stockmodule.model;

/**
 * A stock of the dragon-tiger winners list (/v5/stock/dc/longhu items). Lists of it sort by the
 * sort type set last (shared by all lists): UP ascending, DOWN descending.
 */
public class WinnerListSymbolData implements Comparable<WinnerListSymbolData> {

    public enum SortType {
        CHANGE_UP, CHANGE_DOWN, NET_BUY_UP, NET_BUY_DOWN, CONTRACT_VALUE_UP, CONTRACT_VALUE_DOWN,
        MARKET_VALUE_UP, MARKET_VALUE_DOWN
    }

    /**
     * The default is CHANGE_DOWN, so a list sorted before any setSortType call comes out with the
     * largest percent first.
     */
    private static SortType sortType = SortType.CHANGE_DOWN;

    private String name;
    private String symbol;
    private double percent;
    private double net_buy;
    private double trans_amt;
    private double float_market_capital;
    private int code_tag;
    private int branch_tag;

    /**
     * Passing null here makes the next compareTo throw a NullPointerException, since a switch on a
     * null enum throws.
     */
    public static void setSortType(SortType type) {
        sortType = type;
    }

    public String getName() {
        return name;
    }

    public String getSymbol() {
        return symbol;
    }

    public double getPercent() {
        return percent;
    }

    public double getNetBuy() {
        return net_buy;
    }

    public double getTransAmt() {
        return trans_amt;
    }

    public double getFloatMarketCapital() {
        return float_market_capital;
    }

    public int getCodeTag() {
        return code_tag;
    }

    public int getBranchTag() {
        return branch_tag;
    }

    @Override
    public int compareTo(WinnerListSymbolData other) {
        // Each UP case compares this to other, giving ascending order, and each DOWN case swaps
        // the arguments. For example, with percents 3.2 and -1.5 under CHANGE_DOWN,
        // Double.compare(-1.5, 3.2) is negative, so 3.2 sorts first.
        switch (sortType) {
            case CHANGE_UP: return Double.compare(percent, other.percent);
            case CHANGE_DOWN: return Double.compare(other.percent, percent);
            case NET_BUY_UP: return Double.compare(net_buy, other.net_buy);
            case NET_BUY_DOWN: return Double.compare(other.net_buy, net_buy);
            case CONTRACT_VALUE_UP: return Double.compare(trans_amt, other.trans_amt);
            case CONTRACT_VALUE_DOWN: return Double.compare(other.trans_amt, trans_amt);
            case MARKET_VALUE_UP: return Double.compare(float_market_capital, other.float_market_capital);
            // default covers MARKET_VALUE_DOWN. Double.compare places NaN above every number and
            // -0.0 below 0.0, so such values sort consistently.
            default: return Double.compare(other.float_market_capital, float_market_capital);
        }
    }
}
