package com.sollenex.android.message.client;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.sollenex.android.R;
import com.sollenex.android.SnowBallApplication;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.common.MainActivity;
import com.sollenex.android.community.UserListActivity;
import com.sollenex.android.notification.NotificationData;
import com.sollenex.android.notification.NotificationType;
import com.sollenex.android.notification.Notifier;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a push notification that came as a system event of the message connection, as
 * MessengerService does for its own: holding and calendar ones even while the user is online,
 * the rest only while away; each opens the main screen on its page (the fans list for a new
 * follower), one notification per kind.
 */
public class PNMessageHandler {

    private final Context context;

    public PNMessageHandler(Context context) {
        this.context = context.getApplicationContext();
    }

    public void handle(NotificationData data) throws JSONException {
        NotificationType type = data.getType();
        if (!data.shouldNotify() || (AppEngine.getInstance().isUserOnline()
                && type != NotificationType.HOLDING && type != NotificationType.CALENDAR)) {
            return;
        }
        Notifier notifier = new Notifier(context, (SnowBallApplication) context);
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        String text = data.getText();
        switch (type) {
            case HOLDING:
                notifier.showNotification(intent.putExtra("extra_notification", 4), text, 5);
                break;
            case REPORTS:
                notifier.showNotification(intent.putExtra("extra_notification", 5), text, 6);
                break;
            case ATME:
                notifier.showNotification(intent.putExtra("extra_notification", 3), text, 3);
                break;
            case COMMENT:
                notifier.showNotification(intent.putExtra("extra_notification", 1), text, 1);
                break;
            case DM:
                notifier.showNotification(intent.putExtra("extra_notification", 2), text, 2);
                break;
            case FOLLOWED:
                Intent fans = new Intent(context, UserListActivity.class);
                fans.putExtra("extra_list_type", 2);
                fans.putExtra("extra_user_id", SnowBallApplication.getCurrentUserId());
                notifier.showNotification(fans, text, 4);
                break;
            case CALENDAR:
                // A calendar notification whose extra names no event is not shown.
                String extra = data.getExtra();
                if (!TextUtils.isEmpty(extra) && new JSONObject(extra).has("event_id")) {
                    intent.putExtra("extra_push_event_id", new JSONObject(extra).getString("event_id"));
                    notifier.showNotification(intent, context.getString(R.string.investment_calendar) + text, 7);
                }
                break;
            default:
                break;
        }
    }
}
