package com.android.dazhihui.trade.dateDialog;

/**
 * Told when scrolling of a WheelView starts and when it finishes.
 */
public interface WheelScrollListener {
	void onScrollingStarted(WheelView wheel);
	void onScrollingFinished(WheelView wheel);
}
