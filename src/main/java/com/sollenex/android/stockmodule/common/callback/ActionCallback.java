/*
 * Callback interface with a single run method that takes no arguments and returns nothing.
 */
package com.sollenex.android.stockmodule.common.callback;

public interface ActionCallback {
	void run();
}
