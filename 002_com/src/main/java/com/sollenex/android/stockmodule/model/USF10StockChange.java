package com.sollenex.android.stockmodule.model;

/**
 * The insider trades of a US stock (/v5/stock/f10/us/innertrans). No screen of the build reads its fields yet.
 */
public class USF10StockChange {
}
