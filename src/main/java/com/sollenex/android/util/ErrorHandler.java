package com.sollenex.android.util;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.sollenex.android.R;
import com.sollenex.android.SnowBallApplication;
import com.sollenex.android.community.model.BizMessage;
import com.sollenex.android.message.RecentTalkActivity;
import com.sollenex.android.notification.Notifier;

/**
 * Where the app's failures end: an exception is logged, a failed request is told to the user.
 */
public final class ErrorHandler {
    private static final String TAG = "ErrorHandler";

    private ErrorHandler() {
    }

    public static void handleException(Context context, Exception e) {
        Log.e(TAG, "", e);
    }

    /**
     * A failed request is told to the user as handleError does; any other exception is logged.
     */
    public static void handle(Context context, Exception e) {
        if (e instanceof VolleyError) {
            handleError(context, (VolleyError) e);
        } else {
            handleException(context, e);
        }
    }

    public static void handleError(Context context, VolleyError error) {
        Log.w(TAG, "request failed", error);
        int message;
        if (error instanceof NoConnectionError || error instanceof TimeoutError) {
            message = R.string.error_no_connection;
        } else {
            message = R.string.error_request_failed;
        }
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Tells of a chat message that arrived while the user was away: one notification per talk
     * (its id is the talk's, which a read receipt cancels), showing the message's summary and
     * opening the recent talks. The sound is the channel's.
     */
    public static void notifyMessage(Context context, BizMessage message, boolean sound) {
        String text = message.getSummary() != null ? message.getSummary() : message.getText();
        new Notifier(context, (SnowBallApplication) context.getApplicationContext())
                .showNotification(new Intent(context, RecentTalkActivity.class), text, (int) message.getTaldId());
    }
}
