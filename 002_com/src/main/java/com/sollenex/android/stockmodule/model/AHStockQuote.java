package com.sollenex.android.stockmodule.model;

/**
 * The A and H quotes of a dual-listed stock (/v5/stock/ah/compare items). No screen of the build reads its fields yet.
 */
public class AHStockQuote {
}
