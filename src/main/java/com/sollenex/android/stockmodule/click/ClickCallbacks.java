/*
 * Groups four listener interfaces, each with one method receiving the clicked View, for title,
 * tab, action and item clicks.
 */
package com.sollenex.android.stockmodule.click;

import android.view.View;

public class ClickCallbacks {

	public interface OnTitleClickListener {
		void onTitleClick(View view);
	}

	public interface OnTabClickListener {
		void onTabClick(View view);
	}

	public interface OnActionClickListener {
		void onActionClick(View view);

	}

	public interface OnItemClickListener {
		void onItemClick(View view);
	}
}
