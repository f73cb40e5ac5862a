package com.sollenex.android.stockmodule.model;

/**
 * The answer of the stock bar list (/v5/stock/bar/list). No screen reads its fields yet.
 */
public class StockSuspensionTips {
}
