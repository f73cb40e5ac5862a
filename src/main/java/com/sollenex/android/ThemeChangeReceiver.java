/*
 * Applies theme-change broadcasts by copying the extra_theme int into the application's themeMode,
 * falling back to 2 when the extra is absent.
 */
package com.sollenex.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ThemeChangeReceiver extends BroadcastReceiver {
	final SnowBallApplication application;

	ThemeChangeReceiver(SnowBallApplication application) {
		this.application = application;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		application.themeMode = intent.getIntExtra("extra_theme", 2);
	}
}
