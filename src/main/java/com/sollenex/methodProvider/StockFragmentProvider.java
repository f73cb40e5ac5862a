/*
 * Builds trend, kline, news and minute fragments for a StockQuote, each tagged with a channel
 * string, and opens a stock page from a Context.
 */
package com.sollenex.methodProvider;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.sollenex.temp.stock.StockQuote;

public interface StockFragmentProvider {

    Fragment createTrendFragment(StockQuote stockQuote, String channel);

    Fragment createKlineFragment(StockQuote stockQuote, String channel);

    Fragment createNewsFragment(StockQuote stockQuote, String channel);

    void openStockPage(Context context, StockQuote stockQuote, long position, long id, String channel);

    Fragment createMinuteFragment(StockQuote stockQuote, String channel);
}
