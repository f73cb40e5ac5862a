package com.sollenex.android.preferences;

import android.content.SharedPreferences;

/**
 * Values of the logged-in user kept in the app's preferences.
 */
public final class ObjectPreferences {
    private ObjectPreferences() {
    }

    /**
     * The id of the user who is logged in, 0 when nobody is.
     */
    public static long getUserId(SharedPreferences preferences) {
        return preferences.getLong("user_id", 0L);
    }
}
