/*
 * Watches close-system-dialogs broadcasts. While the application marks the user online, a home-key
 * or recent-apps reason counts as leaving the app: the receiver broadcasts USER_OFFLINE locally
 * and clears the online flag.
 */
package com.sollenex.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sollenex.android.util.DebugLog;

final class SystemDialogReceiver extends BroadcastReceiver {
	final SnowBallApplication application;

	SystemDialogReceiver(SnowBallApplication application) {
		this.application = application;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
			String reason = intent.getStringExtra("reason");
			DebugLog.d();
			// A missing reason, any other reason, or a user who is already offline changes
			// nothing; clearing the flag also stops repeat offline broadcasts.
			if (reason != null) {
				if (application.userOnline) {
					if (reason.equals("homekey")
							|| reason.equals("recentapps")) {

						LocalBroadcastManager.getInstance(application).sendBroadcast(new Intent(
								"com.sollenex.android.intent.action.USER_OFFLINE"));
						application.setUserOnline(false);
						new StringBuilder("setUserOnline=").append(application.userOnline);
						DebugLog.d();
					}
				}
			}
		}
	}
}
