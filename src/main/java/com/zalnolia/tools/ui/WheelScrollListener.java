package com.zalnolia.tools.ui;

/**
 * WheelView 滚动事件监听器
 * 
 */
public interface WheelScrollListener {

	/**
	 * 滚轮滚动开始
	 * 
	 * @param wheel
	 *            滚轮实例
	 */
	void onScrollingStarted(WheelView wheel);

	/**
	 * 滚轮滚动结束
	 * 
	 * @param wheel
	 *            滚轮实例
	 */
	void onScrollingFinished(WheelView wheel);
}
