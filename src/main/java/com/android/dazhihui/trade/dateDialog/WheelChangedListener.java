package com.android.dazhihui.trade.dateDialog;

/**
 * Told that a WheelView's value changed, with the new value passed before the old one.
 */
public interface WheelChangedListener {
	void onChanged(WheelView wheel, int newValue, int oldValue);
}
