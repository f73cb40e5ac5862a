package com.sollenex.android.stockmodule.model;

/**
 * A trade of a broker branch in the dragon-tiger list (/v5/stock/dc/longhu/branch/history items): the
 * stock, the day (epoch ms), its change and the branch's net amount.
 */
public class OperationHistory {
    private String name;
    private String symbol;
    private Integer code_tag;
    private Long date;
    private Double percent;
    private Double amt;

    public String getName() {
        return name;
    }

    public String getSymbol() {
        return symbol;
    }

    public Integer getCode_tag() {
        return code_tag;
    }

    public Long getDate() {
        return date;
    }

    public Double getPercent() {
        return percent;
    }

    public Double getAmt() {
        return amt;
    }
}
