package com.android.dazhihui.trade.dateDialog;

/**
 * Supplies a wheel's items as strings by position, with count and maximum length.
 */
public interface WheelAdapter {
	String getItem(int position);
	int getItemsCount();
	int getMaxLength();
}
