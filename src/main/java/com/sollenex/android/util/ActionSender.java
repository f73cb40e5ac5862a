package com.sollenex.android.util;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Sends an action inside the app (a local broadcast), with one parcelable extra when a key is
 * given.
 */
public final class ActionSender {
    private ActionSender() {
    }

    public static void send(Context context, String action, String extraKey, Parcelable extra) {
        Intent intent = new Intent(action);
        if (extraKey != null) {
            intent.putExtra(extraKey, extra);
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
