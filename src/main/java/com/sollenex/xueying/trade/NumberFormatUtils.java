/*
 * Static helpers that turn numbers and numeric strings into comma-grouped display text, mask parts
 * of strings with asterisks, and build a one-line option description from a quote. Every formatter
 * here shares three static DecimalFormat instances. Very large values go to
 * StringFormatter.formatCompact instead.
 */
package com.sollenex.xueying.trade;

import android.text.TextUtils;

import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.gear.util.NumberParser;
import com.sollenex.android.common.format.StringFormatter;
import com.sollenex.android.common.format.ValueFormatter;
import com.sollenex.temp.stock.StockQuote;

import java.text.DecimalFormat;
import java.util.Locale;

public class NumberFormatUtils {

    /**
     * Examples: preciseFormat turns 1234.5 into "1,234.50" and 1.23456 into "1.2346".
     * integerFormat turns 1234.6 into "1,235". twoDecimalFormat always shows exactly two decimals.
     */
    private static DecimalFormat preciseFormat = new DecimalFormat("#,##0.00##");
    private static DecimalFormat integerFormat = new DecimalFormat("#,###");
    private static DecimalFormat twoDecimalFormat = new DecimalFormat("#,##0.00");

    public static String formatAmount(double value) {
        // 10e6 is ten million. 12,000,000 goes to the compact formatter, while 9,999,999.5 stays
        // in full as "9,999,999.50".
        if (Math.abs(value) < 10e6) {
            return twoDecimalFormat.format(value);
        } else {
            return StringFormatter.formatCompact(value);
        }
    }

    public static String formatPrecise(double number) {
        return preciseFormat.format(number);
    }

    public static String formatInteger(double number) {
        return integerFormat.format(number);
    }

    /**
     * string must be non-null, because its commas are stripped before parsing.
     */
    public static String formatIntegerString(String string) {
        // Example: "1234" reformats to "1,234", which differs from the input, so "1,234" is
        // returned. "1,234" already matches its reformatted text and comes back unchanged.
        if (TextUtils.equals(string, integerFormat.format(NumberParser.parseDouble(stripCommas(string))))) {
            return string;
        } else {
            return integerFormat.format(NumberParser.parseDouble(stripCommas(string)));
        }
    }

    public static String formatPreciseString(String string) {
        if (string == null)
            return null;

        // A string already in preciseFormat form is returned as is. Otherwise the string is parsed
        // without its commas being stripped first.
        if (isFormattedNumber(string)) {
            return string;
        }

        return preciseFormat.format(NumberParser.parseDouble(string));
    }

    public static boolean isFormattedNumber(String string) {
        return TextUtils.equals(string, preciseFormat.format(NumberParser.parseDouble(stripCommas(string))));
    }

    public static String stripCommas(String string) {
        return string.replace(",", "");
    }

    /**
     * Double.parseDouble throws on null or non-numeric input, and nothing here catches it.
     */
    public static String formatNumberString(String raw) {
        return formatDouble(Double.parseDouble(raw));
    }

    public static String formatDouble(double number) {
        if (Math.abs(number) < 10e6) {
            return formatPrecise(number);
        } else {
            return StringFormatter.formatCompact(number);
        }
    }

    public static String maskRange(String string, int a, int b) {
        // Both ends must lie inside the string with a < b, or the input is returned unmasked, so
        // the last character can never be covered. Example: maskRange("13812345678", 3, 7) gives
        // "138****5678".
        if (a >= string.length() || a < 0) {
            return string;
        }

        if (b >= string.length() || b < 0) {
            return string;
        }

        if (a >= b) {
            return string;
        }

        String stars = "";
        for (int i = a; i < b; i++) {
            stars = stars + "*";
        }

        return string.substring(0, a) + stars + string.substring(b, string.length());
    }

    public static String maskSegment(String string, int a, int b) {
        // a must be at least 1, so the first character is never covered. replaceFirst treats the
        // cut text as a regular expression and replaces its first match anywhere in the string.
        // Example: maskSegment("abcdef", 2, 4) gives "ab **** ef".
        if (a >= string.length() || a <= 0) {
            return string;
        }

        if (b >= string.length() || b < 0) {
            return string;
        }

        if (a >= b) {
            return string;
        }

        return string.replaceFirst(string.substring(a, b), " **** ");
    }


    public static String describeOption(StockQuote quote) {
        // Only quotes whose type is 7 are described; a null quote or any other type gives "". The
        // label is the call text for putCallInd "C" and the put text for anything else.
        if (quote == null || quote.type != 7) {
            return "";
        }

        String type = ResourceUtil.getString(
                "C".equals(quote.putCallInd) ? R.string.stock_option_call : R.string.stock_option_put);
        String expirationDate = ValueFormatter.formatDate(quote.expirationDate);
        // Locale.CHINA fixes how the strike price is formatted, always with two decimals.
        return String.format(Locale.CHINA, "%s %s：%s %s：%.2f",
                type,
                ResourceUtil.getString(R.string.stock_option_md),
                expirationDate,
                ResourceUtil.getString(R.string.stock_option_exercise_price),
                quote.strikePrice);
    }

    public static String toIntegerString(String s) {
        try {
            // Example: "12.9" gives "12" because intValue truncates. "abc" or null throws inside
            // the try, and the input is returned unchanged.
            Double d = Double.valueOf(s);
            return String.valueOf(d.intValue());
        } catch (Exception e) {
            return s;
        }
    }
}
