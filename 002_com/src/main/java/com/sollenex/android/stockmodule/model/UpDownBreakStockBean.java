package com.sollenex.android.stockmodule.model;

/**
 * A stock of the limit-up and limit-down lists (/v5/stock/percent/stocks items). No screen of the build reads its fields yet.
 */
public class UpDownBreakStockBean {
}
