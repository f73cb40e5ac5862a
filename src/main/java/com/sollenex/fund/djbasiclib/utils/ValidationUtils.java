/*
 * Checks a password and a screen name against fixed length and character rules, each returning a
 * boolean.
 */
package com.sollenex.fund.djbasiclib.utils;

import com.logging.core.Logger;

public class ValidationUtils {

    public static boolean isValidPassword(String password) {
        // 8到16位，且至少包含一个数字和一个字母
        boolean isValidPwd = password.matches("(?=^.{8,16}$)(?=.*\\d)(?=.*[a-zA-Z]).*$");
        // The letter must be ASCII a to z or A to Z; symbols and other characters are allowed as
        // long as all three lookaheads pass.
        return isValidPwd;
    }

    public static boolean isValidScreenName(String screenName) {
        boolean isValid;
        try {
            // Length counts GBK bytes, so each Chinese character counts as two, and two Chinese
            // characters (4 bytes) meet the minimum. Any exception here yields false and is
            // logged.
            int len = screenName.getBytes("GBK").length;
            boolean validLen = len >= 4 && len <= 16;
            if (validLen) {
                isValid = screenName.matches("^[a-zA-Z0-9一-龥_-]*$");
            } else {
                isValid = false;
            }

        } catch (Exception e) {
            isValid = false;
            Logger.log("validateScreenName", e.toString());
        }
        return isValid;
    }
}
