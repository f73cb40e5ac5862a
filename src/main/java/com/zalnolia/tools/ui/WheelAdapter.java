package com.zalnolia.tools.ui;

/**
 * 滚轮数据源
 * 
 */
public interface WheelAdapter {
	
	/**
	 * 获得数据项
	 * 
	 * @param index
	 *            数据索引
	 * @return 返回滚轮组件显示的数据文本
	 */
	String getItem(int index);

	/**
	 * 获得滚轮项最大值
	 */
	int getMaxLength();
	
	/**
	 * 获得数据项数量
	 * 
	 * @return 返回数据项数量
	 */
	int getItemCount();
}
