package com.sollenex.android.stockmodule.model;

/**
 * The top holdings of a fund at a report date (/v5/stock/f10/fund/top_stock). No screen of the build reads its fields yet.
 */
public class F10fundPositionStockModel {
}
