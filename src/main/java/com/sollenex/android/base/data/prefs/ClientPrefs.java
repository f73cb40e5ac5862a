package com.sollenex.android.base.data.prefs;

import android.content.Context;

import com.sollenex.android.base.legacy.SnowballPrefs;
import com.sollenex.android.foundation.storage.Storage;

/**
 * The client's settings that AccountSettingsSync keeps: the default store (SnowballPrefs), the
 * last device settings the server accepted, the time-zone offset last posted and the app's share
 * texts.
 */
public class ClientPrefs {

    private static final String KEY_SHARE_TEXT = "share_text";
    private static final String KEY_SHARE_SUB_TEXT = "share_sub_text";

    public static Storage getEditor() {
        return SnowballPrefs.getEditor();
    }

    public static String getMobileSettings(Context context, String defaultValue) {
        return SnowballPrefs.getUserMobileSetting(context, defaultValue);
    }

    public static void setMobileSettings(Context context, String settings) {
        SnowballPrefs.setUserMobileSetting(context, settings);
    }

    /** The offset in whole hours last posted; -1 when none was (SnowballPrefs' time_zone). */
    public static int getTimeZoneOffset(Context context) {
        return SnowballPrefs.getTimeZone(context);
    }

    public static void setTimeZoneOffset(Context context, int offsetInHours) {
        SnowballPrefs.setTimeZone(context, offsetInHours);
    }

    public static void setShareText(Context context, String text) {
        SnowballPrefs.setString(context, KEY_SHARE_TEXT, text);
    }

    public static void setShareSubText(Context context, String text) {
        SnowballPrefs.setString(context, KEY_SHARE_SUB_TEXT, text);
    }
}
