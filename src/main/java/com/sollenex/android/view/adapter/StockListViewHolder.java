/*
 * Holds a stock row's name, code and follow-icon views as its tag.
 */
package com.sollenex.android.view.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class StockListViewHolder {
	TextView stockCode;
	TextView stockName;

	ImageView addAttention;
}
