/*
 * Broadcast receiver whose onReceive does nothing with any intent it gets.
 */
package com.sollenex.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class OnBootReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context mContext, Intent intent) {
	}
}
