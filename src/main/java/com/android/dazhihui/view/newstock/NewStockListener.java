/*
 * Receives either an error message or a result code together with the loaded NewStockInfo rows.
 */
package com.android.dazhihui.view.newstock;

import com.android.dazhihui.trade.newstockbuy.NewStockInfo;

import java.util.ArrayList;

public interface NewStockListener {

    void onError(String error);

    void onNewStocksLoaded(int result, ArrayList<NewStockInfo> dataRows);
}
