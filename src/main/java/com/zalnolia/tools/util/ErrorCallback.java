/*
 * Abstract callback: subclasses must implement onResponse, and onException does nothing unless
 * overridden.
 */
package com.zalnolia.tools.util;

/**
 * 结果回调
 */
public abstract class ErrorCallback {

	public abstract void onResponse(String key, String value, int flag);

	/**
	 * 错误回调
	 */
	public void onException(Throwable t) {
	}
}
