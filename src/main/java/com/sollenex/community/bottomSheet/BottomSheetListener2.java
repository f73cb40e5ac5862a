/*
 * Callbacks for a bottom sheet: slide offset with direction, state changes carrying the current
 * quote, error messages, and a title.
 */
package com.sollenex.community.bottomSheet;

import android.view.View;

import com.sollenex.temp.stock.StockQuote;

public interface BottomSheetListener2 {
	void onSlide(View bottomSheet, float slideOffset, boolean isUp);

	void onStateChanged(View bottomSheet, int newState, StockQuote stockQuote);

	void onError(String errorMsg);

	String getTitle();
}
