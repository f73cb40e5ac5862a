package com.sollenex.android.stockmodule.util;

/**
 * Lengths and checks of names the user types: a character outside ASCII (a Chinese character)
 * counts two, so a limit of 16 allows 8 Chinese characters or 16 letters.
 */
public final class TextLengthUtils {

    private TextLengthUtils() {
    }

    public static int getLength(CharSequence text) {
        if (text == null) {
            return 0;
        }
        int length = 0;
        for (int i = 0; i < text.length(); i++) {
            length += text.charAt(i) < 0x80 ? 1 : 2;
        }
        return length;
    }

    public static int getTextLength(String text) {
        return getLength(text);
    }

    /** true when the name holds only letters (Chinese included) and digits */
    public static boolean isValidName(String name) {
        if (name == null) {
            return false;
        }
        for (int i = 0; i < name.length(); i++) {
            if (!Character.isLetterOrDigit(name.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean hasNoSpecialChars(String name) {
        return isValidName(name);
    }
}
