package com.sollenex.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * When the network comes back, the events kept while it was gone are sent.
 */
final class NetworkChangeReceiver extends BroadcastReceiver {
    final SnowBallApplication application;

    NetworkChangeReceiver(SnowBallApplication application) {
        this.application = application;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (SnowBallApplication.isNetworkAvailable(context)) {
            application.flushPendingEvents();
        }
    }
}
