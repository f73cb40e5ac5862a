package com.sollenex.android.stockmodule.model;

/**
 * The remark of a stock in the watch list (/v5/stock/portfolio/stock/single).
 */
public class StockRemarkBean {
    private String remark;

    public String getRemark() {
        return remark;
    }
}
