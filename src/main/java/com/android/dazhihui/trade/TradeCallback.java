/*
 * Callback with three no-argument outcomes: success, failure, or unprocessed.
 */
package com.android.dazhihui.trade;

public interface TradeCallback {
    public void processSuccess();
    public void processFail();
    public void unProcessed();
}
