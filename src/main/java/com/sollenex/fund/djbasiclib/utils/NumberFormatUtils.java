/*
 * Static helpers that turn doubles and numeric strings into display text: two-decimal amounts with
 * grouping, 万/亿 compact units, percentages and whole-number output. Some string wrappers treat
 * unparsable input as zero. Most two-decimal paths end in formatNumberWithDigits, which uses the
 * default-locale NumberFormat. The class also holds small string helpers for query parameters,
 * whitespace removal, email matching and float parsing.
 */
package com.sollenex.fund.djbasiclib.utils;

import android.text.TextPaint;
import android.text.TextUtils;

import com.logging.core.Logger;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NumberFormatUtils {

    private static TextPaint textPaint = new TextPaint();

    /**
     * 判断数字字符串是否为空
     */
    /** A name read from a list file, without the spaces and line breaks around it. */
    public static String normalize(String name) {
        return name.trim();
    }

    public static boolean isEmptyString(String str) {
        return (str == null || str.length() == 0);
    }

    /**
     * 大于1万:1.55万 0.0155亿 1.55亿不对
     */
    public static String formatCompactNumber(double recentDayViewCount) {
        // Divides by 10000 while the value is above 10000, up to three times, then rounds to two
        // decimals. 155000 -> 15.5 with i=1 -> "15.50万". Exactly 10000 stays "10000.00" because
        // the loop needs strictly greater.
        StringBuilder builder = new StringBuilder();
        double absValue = recentDayViewCount;
        if (recentDayViewCount < 0) {
            builder.append("-");
            absValue = -recentDayViewCount;
        }
        double target = absValue;
        String[] unitSymbols = new String[]{"", "万", "亿", "万亿"};
        int i = 0;
        // i < 3 caps the unit at 万亿; anything larger keeps a big leading number with that unit.
        while (target > 10000 && i < 3) {
            target = target / 10000;
            i++;
        }

        // Rounds to two decimals: 1.2345 -> 123.45 -> 123 -> 1.23.
        double value = Math.round(target * 100) / 100d;
        String targetString = String.valueOf(value);
        int dotIndex = targetString.indexOf('.');
        if (dotIndex < 0) {
            dotIndex = targetString.length();
            targetString += ".";
        }
        // Pads until there are two digits after the dot: "3.0" becomes "3.00".
        while (targetString.length() <= dotIndex + 2) {
            targetString += "0";
        }

        builder.append(targetString).append(unitSymbols[i]);
        return builder.toString();
    }

    /**
     * 转换double数字，若为整数，则输出整数字符串
     */
    public static String formatDoubleSmart(double value) {
        // Whole values print without a fraction: 5.0 -> "5", while 5.25 -> "5.25".
        double v = Math.round(value);
        if (v - value == 0) {
            return String.valueOf((long) value);
        }
        return String.valueOf(value);
    }

    /**
     * Null or unparsable input returns "" rather than a zero amount.
     */
    public static String formatStringNumber(String str) {
        try {
            double value = Double.valueOf(str);
            return formatAmount(value);
        } catch (Exception ex) {
            Logger.d(ex);
        }
        return "";
    }

    public static String formatAmount(double value) {
        return formatTwoDecimals(value);
    }

    /**
     * 删除字字符串中的空格符号、tab符号、换行符号
     */
    public static String removeWhitespace(String str) {
        if (str != null) {
            // \s* also matches the empty gaps between characters, and replacing those with ""
            // changes nothing, so the net effect removes all whitespace: "a b\n" -> "ab".
            Pattern pattern = Pattern.compile("\\s*|\t|\r|\n");
            Matcher matcher = pattern.matcher(str);

            return matcher.replaceAll("");
        }
        return "";
    }

    /**
     * CharSequence 是否为null或空字符串
     */
    public static boolean isBlankSequence(CharSequence str) {
        // Only null and zero length count; " " is not blank.
        if (str == null) {
            return true;
        }
        int length = str.length();
        return length == 0;
    }


    /**
     * 格式化浮点型数字，若为0.0格式化结果为"0.00"
     */
    public static String formatFixed2(double v) {
        // Zero short-circuits to "0.00". Other values use DecimalFormat with default-locale
        // symbols and half-even rounding, so 0.125 -> "0.12".
        if (0D == v) {
            return "0.00";
        }
        DecimalFormat df = new DecimalFormat("0.00");
        return df.format(v);
    }

    /**
     * 格式化数字字符串为两位小数；空或不可解析时按0处理
     */
    public static String formatFixed2(String v) {
        // Null or unparsable input stays 0 and yields "0.00".
        double value = 0;
        try {
            value = Double.valueOf(v);
        } catch (Exception e) {
        }
        return formatFixed2(value);
    }

    /**
     * 格式化double为两位小数
     */
    public static String formatTwoDecimals(double value) {
        return formatNumberWithDigits(value, true, 2);
    }

    /**
     * 格式化double至n位小数
     *
     * @param digit 小数位数
     */
    public static String formatDecimalDigits(double value, int digit) {
        return formatNumberWithDigits(value, true, digit);
    }

    public static String formatNumber(double value, boolean fillZero) {
        return formatNumberWithDigits(value, fillZero, 2);
    }

    /**
     * Zero always gives "0.00" whatever fillZero or maxDigits. Other values get at most maxDigits
     * decimals, exactly maxDigits when fillZero is set or the value has a fraction, plus grouping.
     * With fillZero false and 2 digits, 1234.5 -> "1,234.50" and 1234.0 -> "1,234" in a
     * comma-grouping locale.
     */
    public static String formatNumberWithDigits(double value, boolean fillZero, int maxDigits) {
        if (value == 0) {
            return "0.00";
        } else {
            String newvalue;
            try {
                NumberFormat nf = NumberFormat.getInstance();
                nf.setMaximumFractionDigits(maxDigits);

                // Casting to long drops the fraction, so inequality means the value is not whole.
                if ((value != (long) value) || fillZero) {
                    nf.setMinimumFractionDigits(maxDigits);
                }
                nf.setGroupingUsed(true);
                newvalue = nf.format(value);
                return newvalue;
            } catch (Exception ex) {
                ex.printStackTrace();
                return fillZero ? "0.00" : "0";
            }
        }
    }

    public static String parseAndFormat(String valueText, int decimalDigits) {
        double value = 0;
        try {
            value = Double.valueOf(valueText);
        } catch (Exception e) {
        }
        return formatDecimalDigits(value, decimalDigits);
    }

    public static String formatStringTwoDecimals(String doubleString) {
        double value = 0;
        try {
            value = Double.valueOf(doubleString);
        } catch (Exception e) {
        }
        return formatTwoDecimals(value);
    }

    public static String formatYuanAmount(double yuanAmount) {
        // Whole multiples of 10000 become 万元 with no decimals: 30000 -> "3万元", while 15000 fails
        // the modulo and gives "15,000元".
        if (yuanAmount % 10000 == 0 && yuanAmount >= 10000) {
            long truncWan = (long) (yuanAmount / 10000);
            return String.format("%d万元", truncWan);
        } else {
            return formatNumber(yuanAmount, false) + "元";
        }
    }

    public static String formatWanAmount(double yuanAmount) {
        if (yuanAmount >= 10000) {
            // From 10000 up, divides into 万 with up to two decimals: 15000 -> 1.5, padded to
            // "1.50万" because it has a fraction, while 20000 -> "2万".
            return formatNumberWithDigits(yuanAmount / 10000, false, 2) + "万";
        } else {
            return formatNumber(yuanAmount, false) + "元";
        }
    }

    /**
     * Appends key=value with ? or & depending on whether the link already contains ?. The value is
     * not URL-encoded, and an empty value returns the link unchanged.
     */
    public static String appendQueryParam(String link, String key, String value) {
        if (TextUtils.isEmpty(link)) return "";
        if (TextUtils.isEmpty(value)) return link;
        StringBuilder builder = new StringBuilder(link);
        if (!link.contains("?")) {
            builder.append("?").append(key).append("=").append(value);
        } else {
            builder.append("&").append(key).append("=").append(value);
        }
        return builder.toString();
    }

    public static String formatCount(int refCount) {
        String refCountString;
        if (refCount >= 10000) {
            // Rounds to one decimal half-up: 12500 -> 1.25 -> "1.3万". 20000 prints "2.0万" because
            // the double is concatenated with its .0.
            BigDecimal bigDecimal = new BigDecimal(refCount / 10000.0);
            double refCount10k = bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
            refCountString = refCount10k + "万";
        } else {
            refCountString = refCount + "";
        }
        return refCountString;
    }

    /**
     * Replaces everything from the last "source=" to the end with source=<source>, so later
     * parameters are dropped: "a?source=x&b=1" with "y" -> "a?source=y".
     */
    public static String replaceSourceParam(String link, String source) {
        if (isEmptyString(link)) {
            return link;
        }
        final String key = "source=";
        int index = link.lastIndexOf(key);
        if (index > -1) {
            String substring = link.substring(index);
            link = link.replace(substring, key + source);
        }

        return link;
    }

    public static String formatPercent(double rate, int decimalPositions) {
        if (rate == 0) {
            return "0.00%";
        }
        // rate is printed as given, not multiplied by 100: 3.14159 with 2 positions -> "3.14%".
        // Zero always gives "0.00%" whatever decimalPositions is.
        return String.format("%." + decimalPositions + "f%%", rate);
    }

    public static boolean isValidEmail(String email) {
        if (email == null) return false;

        String pattern = "^([A-Za-z0-9_\\.-]+)@([\\da-z\\.-]+)\\.([a-z\\.]{2,6})$";

        // Creating a Pattern class object
        Pattern patterns = Pattern.compile(pattern);

        // Creating a Matcher class object
        Matcher matcher = patterns.matcher(email);

        return matcher.matches();

    }

    /**
     * 浮点数字符串解析，返回float值，若异常则返回NaN
     */
    public static float parseFloatSafe(String limitString) {
        // NaN marks empty, null or unparsable input; because NaN != NaN, check the result with
        // Float.isNaN.
        if (TextUtils.isEmpty(limitString)) return Float.NaN;
        float value = Float.NaN;
        try {
            value = Float.parseFloat(limitString);
        } catch (Exception e) {

        }
        return value;
    }
}
