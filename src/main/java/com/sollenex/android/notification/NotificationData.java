package com.sollenex.android.notification;

/**
 * One pushed notification: its kind, the text to show, its extra (JSON text, e.g. a calendar
 * event's "event_id") and whether it asks to be shown.
 */
public class NotificationData {
    private final NotificationType type;
    private final String text;
    private final String extra;
    private final boolean notify;

    public NotificationData(NotificationType type, String text, String extra, boolean notify) {
        this.type = type;
        this.text = text;
        this.extra = extra;
        this.notify = notify;
    }

    public NotificationType getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    public String getExtra() {
        return extra;
    }

    public boolean shouldNotify() {
        return notify;
    }
}
