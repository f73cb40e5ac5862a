package com.zalrino.messageplatform.data;

/**
 * Kinds of system event a message can carry (message type 7 on the app side).
 */
public enum SystemEventType {
    SYSTEM_MESSAGE,
    SYSTEM_PUSH,
    REFRESH_GROUP,
    REFRESH_GROUP_IMAGE,
    REQUEST_JOIN_GROUP,
    JOIN_GROUP,
    LEAVE_GROUP,
    DISMISS_GROUP,
    UPDATE_GROUP,
    HOLDING,
    REPORTS,
    ATME,
    COMMENT,
    DM,
    FOLLOWED,
    UNFOLLOWED,
    BLOCKED,
    UNBLOCKED,
    CALENDAR
}
