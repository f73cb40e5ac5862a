package com.sollenex.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * A screen that goes off takes an online user offline, as the home key does.
 */
final class ScreenOffReceiver extends BroadcastReceiver {
    final SnowBallApplication application;

    ScreenOffReceiver(SnowBallApplication application) {
        this.application = application;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (application.userOnline) {
            LocalBroadcastManager.getInstance(application).sendBroadcast(new Intent("com.sollenex.android.intent.action.USER_OFFLINE"));
            application.setUserOnline(false);
        }
    }
}
