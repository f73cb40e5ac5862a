package com.sollenex.android.base.util;

/**
 * The rule a new account password keeps (R.string.strong_password tells it): letters and digits
 * both, 8 to 20 characters.
 */
public class PasswordChecker {

    public static boolean isStrongPassword(String password) {
        return password != null && password.matches("(?=.*\\d)(?=.*[a-zA-Z]).{8,20}");
    }
}
