package com.sollenex.android.stockmodule.model;

/**
 * The answer of the stock screener (/v5/stock/screener/screen). No screen of the build reads its fields yet.
 */
public class ScreenerBean {
}
