package com.sollenex.android.stockchart.model;

/**
 * The large orders of a stock (/v5/stock/capital/l2/large_detail). No screen of the build reads its fields yet.
 */
public class LargeOrderModel {
}
