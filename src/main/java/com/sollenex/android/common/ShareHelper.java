/*
 * Holds one ShareActivity.ShareListener in a public field of a single, eagerly created shared
 * instance.
 */
package com.sollenex.android.common;

@Deprecated
public class ShareHelper {

	private static ShareHelper instance = new ShareHelper();

	public ShareActivity.ShareListener listener;

	private ShareHelper() {
	}

	public static ShareHelper getInstance() {
		return instance;
	}

}
