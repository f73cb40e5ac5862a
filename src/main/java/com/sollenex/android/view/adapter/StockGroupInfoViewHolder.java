/*
 * Holds a group row's label and checkbox, stored on the row view as its tag.
 */
package com.sollenex.android.view.adapter;

import android.widget.CheckBox;
import android.widget.TextView;

class StockGroupInfoViewHolder {
	TextView text;
	CheckBox box;
	final StockGroupInfoAdapter adapter;

	StockGroupInfoViewHolder(StockGroupInfoAdapter adapter) {
		this.adapter = adapter;
	}
}
