package com.zalnolia.tools.ui;

/**
 * Wheel 发生变化回调监听器
 * 
 */
public interface WheelChangedListener {

	/**
	 * 当选中文本发生变化时回调
	 * 
	 * @param wheel
	 *            滚轮实例
	 * @param oldValue
	 *            上一次选中值
	 * @param newValue
	 *            当前选中值
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
