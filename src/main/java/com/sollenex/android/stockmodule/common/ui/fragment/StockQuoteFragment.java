/*
 * Lazy fragment that reads a title and a parcelable stock quote from its arguments when its view
 * is first created. runWhenReady calls loadContent once the view exists and retries every 100 ms
 * before that.
 */
package com.sollenex.android.stockmodule.common.ui.fragment;

import com.sollenex.temp.stock.StockQuote;

/**
 * Lazy fragment that reads its title and stock quote from the arguments.
 */

public abstract class StockQuoteFragment extends BaseLazyFragment {
	protected StockQuote stockQuote;
	private String title = "";

	public void runWhenReady() {
		if (isViewCreated) {
			loadContent();
		} else {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					runWhenReady();
				}
			}, 100);
		}
	}

	public abstract void loadContent();

	public String getTitle() {
		return title;
	}

	public void refresh() {
		initView();
	}

	@Override
	public void initArguments() {

		if (getArguments() != null) {
			// Bundle.getString returns null when the key is absent, which replaces the empty
			// default.
			title = getArguments().getString("title");
			stockQuote = getArguments().getParcelable("quote");
		}

	}

	public void setStockQuote(StockQuote stockQuote) {
		this.stockQuote = stockQuote;
	}
}
