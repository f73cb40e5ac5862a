package com.android.dazhihui.net;

/**
 * One stock item of a StockResponse.
 */
public class StockItemData {
}
