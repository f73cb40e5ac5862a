package com.sollenex.android.stockmodule.model;

/**
 * A research report on a stock (/v5/stock/report/latest items). No screen of the build reads its fields yet.
 */
public class StockReport {
}
