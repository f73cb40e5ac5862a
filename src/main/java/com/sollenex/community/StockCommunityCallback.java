/*
 * Declares the contract for a community panel tied to a stock quote: create or bind its view for a
 * quote, switch the shown quote or topic, toggle visibility and enabling, refresh on demand and
 * release resources.
 */
package com.sollenex.community;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.sollenex.temp.stock.StockQuote;

public interface StockCommunityCallback {

	public void reset();

	public View createView(Context context, StockQuote quote);
	public void bindFragment(View rootView, Fragment parent, StockQuote quote, boolean horizontal, boolean link, int level);
	public void showQuote(FragmentActivity activity, StockQuote quoteObject);
	public void setQuote(StockQuote quote);
	public void onSelect(String topic, boolean force, int sortype);

	public void setVisible(boolean visible);
	public void setEnabledFor(boolean enable, StockQuote symbol);

	/**
	 * 外层主动刷新
	 */
	public void refresh();

	// 释放资源
	public void release();

	/**
	 * Returns a View and takes the caller's CommunityCallback, the start and stop pair declared
	 * alongside.
	 */
	public View openQuoteSheet(StockQuote stockQuote, final Activity activity, CommunityCallback communityCallback);

}
