/*
 * Plain holder of one searchable stock entry with getters and setters; it does no matching itself.
 */
package com.sollenex.android.model;

/**
 * A stock as the search matches it: its names, and searchName, the "|"-separated words it is
 * found by.
 */
public class StockSearchKeyword implements SnowBallType {

    private String symbol;
    private String code;
    private String exchange;
    private String name;
    private String enName;
    /**
     * Kept as one string that nothing here splits. With String.split the bar must be escaped as
     * "\\|", because a bare "|" is regex alternation and splits between every character; for
     * example, "A|B" holds the two words A and B.
     */
    private String searchName;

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

    public String getExchange() {
        return exchange;
    }

    public void setExchange(String exchange) {
        this.exchange = exchange;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEnName() {
        return enName;
    }

    public void setEnName(String enName) {
        this.enName = enName;
    }

    public String getSearchName() {
        return searchName;
    }

    public void setSearchName(String searchName) {
        this.searchName = searchName;
    }
}
