/*
 * Declares start and stop hooks that openQuoteSheet in StockCommunityCallback receives.
 */
package com.sollenex.community;

public interface CommunityCallback {
	public void onStart();
	public void onStop();
}
