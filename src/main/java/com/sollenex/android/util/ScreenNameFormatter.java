package com.sollenex.android.util;

import com.sollenex.android.model.User;

import java.util.Date;

/**
 * Shortens names to fit where the screens show them.
 */
public final class ScreenNameFormatter {
    private static final String ELLIPSIS = "…";

    private ScreenNameFormatter() {
    }

    /**
     * The text cut to maxLength characters, with an ellipsis in place of what was cut.
     */
    public static String format(String text, int maxLength) {
        if (text == null) {
            return "";
        }
        if (text.length() <= maxLength) {
            return text;
        }
        return text.substring(0, Math.max(0, maxLength - 1)) + ELLIPSIS;
    }

    public static String ellipsize(String text, int maxLength) {
        return format(text, maxLength);
    }

    /**
     * The user's screen name, cut so that it leaves room for the time beside it in a row of the
     * given width (pixels; 0 when the row is not laid out yet, then the name is cut at 12).
     */
    public static String format(User user, Date createdAt, int rowWidth) {
        if (user == null) {
            return "";
        }
        int max = rowWidth > 0 ? Math.max(6, rowWidth / 40) : 12;
        if (createdAt == null) {
            max += 4;
        }
        return format(user.getScreenName(), max);
    }

    public static String formatScreenName(User user, Date createdAt, int rowWidth) {
        return format(user, createdAt, rowWidth);
    }
}
