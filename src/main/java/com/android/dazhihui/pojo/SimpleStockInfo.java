package com.android.dazhihui.pojo;

/**
 * A stock row that StockListParser fills from a StockResponse.
 */
public class SimpleStockInfo {
}
