/*
 * Callback contract for changes to a list of quote alerts: adding a stock or an alert entry,
 * removing a stock or an alert item, clearing everything, and refreshing everything.
 */
package com.sollenex.android.stockmodule.portfolio.listener;

import com.sollenex.temp.stock.StockQuote;

public interface QuoteAlertListener {

    void onAddStock(StockQuote quote, int sectionIndex);

    void onAddStockAlert(StockQuote quote, int itemPosition, String stockAlertType, int keyPosition);

    void onRemoveStock(StockQuote quote, int position);

    void onRemoveItem(String stockAlertType, int keyPosition);

    void onClearAll();

    void onRefreshAll();
}
