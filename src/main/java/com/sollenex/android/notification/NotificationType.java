package com.sollenex.android.notification;

/**
 * The kinds of notification the chat server pushes as system events.
 */
public enum NotificationType {
    HOLDING,
    REPORTS,
    ATME,
    COMMENT,
    DM,
    FOLLOWED,
    CALENDAR
}
