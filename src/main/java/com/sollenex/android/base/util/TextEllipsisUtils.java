/*
 * Measures and shortens display strings, mostly user names, counting ASCII letters, digits,
 * parentheses and slashes as half a character. visualLength gives that weighted length, and
 * ellipsize cuts to a character budget widened by the half-width count. formatScreenName combines
 * both, using a budget set by the remark, verification, date and screen width. Other helpers cut
 * by measured pixel width, count CJK characters as two, and check names against allowed
 * characters.
 */
package com.sollenex.android.base.util;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.TypedValue;

import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.community.model.User;

import java.lang.Character.UnicodeBlock;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

public class TextEllipsisUtils {

    /**
     * 字符串超长时补...展示
     */
    public static String ellipsize(String s, int valve) {
        char temp;
        if (s != null) {
            int correct = 0;
            for (int i = 0; i < s.length() && i < valve; i++) {
                temp = s.charAt(i);
                if ((temp >= 0x61 && temp <= 0x7A)
                        || (temp >= 0x41 && temp <= 0x5A)
                        || (temp >= 0x30 && temp <= 0x39)
                        || temp == 0x28
                        || temp == 0x29
                        || temp == 0x2F) {
                    correct++;
                }
            }

            valve += correct / 2;
            if (s.length() > valve) {
                s = s.subSequence(0, valve - 2) + "...";
            }
        }

        return s;
    }

    /**
     * 计算显示长度,字母、数字、括号及斜杠按半个字符计算
     */
    public static int visualLength(String s) {
        char temp;
        int correct=0;
        if (s!=null){
            for (int i=0;i<s.length();i++){
                temp=s.charAt(i);
                if ((temp >= 0x61 && temp <= 0x7A)
                        || (temp >= 0x41 && temp <= 0x5A)
                        || (temp >= 0x30 && temp <= 0x39)
                        || temp == 0x28
                        || temp == 0x29
                        || temp == 0x2F) {
                    correct++;
                }
            }
            // Uses integer halving: "ab中" has two half-width characters, so 3 - 1 = 2, and a
            // single ASCII letter still counts as 1.
            return s.length()-(correct/2);
        }else {
            return 0;
        }
    }

    /**
     * 截取用户昵称,超长时补...
     */
    public static String formatScreenName(User user, Date packetDate,int width) {
        if(user==null){
            return "";
        }
        String name = user.getScreenName();
        if (user.getRemark() != null) {
            // Budget example: remark "ab" has visual length 2, so (8-2)/2+2 = 5. An unverified
            // user adds 1, a packetDate in the current year adds 1, and width over 480 adds 2,
            // giving 9.
            int value = (8 - visualLength(user.getRemark())) / 2 + 2;
            if (!user.isVerified()) {
                value++;
            }
            Calendar calendar=Calendar.getInstance();
            calendar.setTime(packetDate);
            Calendar now=Calendar.getInstance();
            if (calendar.get(Calendar.YEAR)==now.get(Calendar.YEAR)){
                value++;
            }
            if (width>480){
                value+=2;
            }
            if (visualLength(user.getScreenName()) > value && value > 0) {
                String newName = name.subSequence(0, value).toString();
                /*
                 * 截取部分含半宽字符时,按其占用的宽度补足截取长度
                 */
                int newValue = newName.length();
                // If the cut prefix holds half-width characters, the cut grows by the width they
                // save: 9 characters with visual length 7 are extended to 11.
                newValue = newValue - visualLength(newName);
                if (newValue > 0) {
                    newName = name.subSequence(0, value+newValue) + "...";
                } else {
                    newName = newName + "...";
                }
                return newName;
            }
        }

        // Reached when there is no remark, or when the name already fits the remark budget.
        return ellipsize(user.getScreenName(), 12);
    }

    /**
     * 根据文本宽度裁剪加省略号
     *
     * @param context     上下文
     * @param text        文本
     * @param txtSize     字体大小
     * @param newLineSize 最大宽度(dp)
     */
    public static String truncateToWidth(Context context, String text, int txtSize, int newLineSize) {
        if (text != null) {
            try {
                // The limit is given in dp and converted to pixels, while txtSize goes straight to
                // Paint.setTextSize, which takes pixels.
                int maxWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, newLineSize, context.getResources().getDisplayMetrics());
                Paint mTextPaint = new Paint();
                mTextPaint.setTextSize(txtSize);

                int newLinePosition = text.length();

                // Finds the first prefix length whose measured width exceeds the limit, then keeps
                // one character fewer before "...": if the 10-character prefix is too wide, 9
                // characters remain.
                for (int i = 0; i < text.length(); i++) {
                    String tmpStr = text.substring(0, i);
                    if (mTextPaint.measureText(tmpStr) > maxWidth) {
                        newLinePosition = i;
                        break;
                    }
                }

                if (newLinePosition < text.length()) {
                    text = String.format("%s...", text.substring(0, newLinePosition - 1));
                }

            } catch (Exception e) {
                LogManager.instance.error(e);
                //如果在此出异常，直接显示空内容
                text = "";
            }

            return text;
        } else {
            return "";
        }
    }

    /**
     * 计算字符串的长度
     * 中文占两个Character
     */
    public static int countWidth(CharSequence str) {
        // CJK characters as isCjkChar defines them add 2 and all others add 1, so "ab中" is 4; null
        // gives 0.
        int length = 0;
        for (int i = 0; str != null && i < str.length(); i++) {
            char c = str.charAt(i);
            if (isCjkChar(c)) {
                length += 2;
            } else {
                length += 1;
            }
        }

        return length;
    }

    public static boolean isCjkChar(char c) {
        UnicodeBlock ub = UnicodeBlock.of(c);

        // Besides ideographs, CJK punctuation, general punctuation and halfwidth/fullwidth forms
        // also count.
        if (ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || ub == UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B
                || ub == UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || ub == UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS
                || ub == UnicodeBlock.GENERAL_PUNCTUATION
                ) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean containsCjk(String str, int max) {
        if (!TextUtils.isEmpty(str)) {
            char[] charset = str.toCharArray();
            // Only the first max characters are checked; an empty or null string gives false.
            max = Math.min(charset.length, max);
            for (int i = 0; i < max; i++) {
                char c = charset[i];
                if (isCjkChar(c)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isValidName(CharSequence name) {
        // Accepts ASCII letters, digits, underscore, hyphen and the CJK ideographs in the
        // pattern's range; an empty name matches, null does not.
        return name != null && Pattern.matches("[a-zA-Z0-9一-龥_-]*", name);
    }
}
