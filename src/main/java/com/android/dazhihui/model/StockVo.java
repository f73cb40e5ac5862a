package com.android.dazhihui.model;

/**
 * A stock of the list in GlobalConfig.stockList.
 */
public class StockVo {
}
