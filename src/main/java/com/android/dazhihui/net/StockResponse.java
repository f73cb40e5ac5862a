package com.android.dazhihui.net;

/**
 * A quote server response, read by StockListParser and INetworkHandler.
 */
public class StockResponse {
}
