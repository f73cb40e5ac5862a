package com.sollenex.android.notification;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a pushed notification from the JSON text of its system event. No file of the tree shows
 * that text: the keys ("type", the NotificationType's name; "text"; "extra"; "notify", shown when
 * absent) are taken from NotificationData's members.
 */
public class NotificationParser {
    public NotificationData parse(JSONObject json) throws JSONException {
        NotificationType type = NotificationType.valueOf(json.getString("type").toUpperCase(Locale.US));
        Object extra = json.opt("extra");
        return new NotificationData(type, json.optString("text"), extra == null ? null : extra.toString(),
                json.optBoolean("notify", true));
    }
}
