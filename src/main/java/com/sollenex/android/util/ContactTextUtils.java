package com.sollenex.android.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The form in which an uploaded contact's name and phone are kept in the preferences.
 */
public final class ContactTextUtils {
    private ContactTextUtils() {
    }

    /**
     * The text URL-encoded (UTF-8); null stays null.
     */
    public static String encode(String text) {
        if (text == null) {
            return null;
        }
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }
}
