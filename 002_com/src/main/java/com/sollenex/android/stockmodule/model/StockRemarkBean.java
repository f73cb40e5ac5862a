package com.sollenex.android.stockmodule.model;

/**
 * The remark of a stock in the watch list (/v5/stock/portfolio/stock/single). No screen of the build reads its fields yet.
 */
public class StockRemarkBean {
}
