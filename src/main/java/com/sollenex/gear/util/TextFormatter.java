/*
 * Static helpers for showing strings and numbers. They cover blank checks, joining values, and
 * scaling numbers into 万/亿/万亿 units by repeated division by 10000, with rounding and zero-padding
 * to two decimals. They also format signed and percent values. A further group builds Spannable
 * text: colored or clickable substrings, keyword highlighting through Html.fromHtml, and tag
 * labels drawn by TagSpan. Every method is static and keeps no state, so call order does not
 * matter.
 */
package com.sollenex.gear.util;

import android.graphics.Color;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;

import androidx.annotation.ColorInt;

import com.sollenex.android.base.util.NumberFormatUtil;

import java.text.DecimalFormat;
import java.util.Collection;
import java.util.Locale;

public final class TextFormatter {

    /**
     * A null string, an empty string, or one made only of Character.isWhitespace characters counts
     * as blank.
     */
    public static boolean isBlank(final String s){
        if(s == null)
            return true;
        final int len = s.length();
        for(int i = 0; i < len; i++){
            if(Character.isWhitespace(s.charAt(i)) == false){
                return false;
            }
        }
        return true;
    }

    public static boolean isNumeric(final String s){
        // Without extra regex flags, \d matches only ASCII 0-9. An empty string is false, signs
        // and decimal points are rejected, and null throws.
        return s.matches("^\\d+$");
    }

    public static String join(final String separator, final String...values){
        // Forwards the varargs with the arguments in reversed order.
        return join(values, separator);
    }

    public static String join(final String[] values, final String separator){
        // The separator goes only between elements: {"a","b"} with "," gives "a,b", and an empty
        // array gives "". A null element is appended as the text "null".
        final StringBuilder builder = new StringBuilder();
        for(int i = 0; i < values.length; i++){
            builder.append(values[i]);
            if(i < values.length - 1){
                builder.append(separator);
            }
        }
        return builder.toString();
    }

    public static String join(final Collection<String> values, final String separator){
        final StringBuilder builder = new StringBuilder();
        int idx = 0;
        for(final String s : values){
            builder.append(s);
            // The separator is skipped after the last element by comparing the running index with
            // size().
            if(idx < values.size() - 1){
                builder.append(separator);
            }
            idx++;
        }
        return builder.toString();
    }

    public static String join(final Object[] objs, final String separator){
        final String[] values = new String[objs.length];
        for(int i = 0; i < objs.length; i++){
            // String.valueOf turns null elements into "null" rather than failing.
            values[i] = String.valueOf(objs[i]);
        }
        return join(values, separator);
    }

    public static String join(final long[] values, final String separator){
        final String[] valueStrings = new String[values.length];
        for(int i = 0; i < values.length; i++){
            valueStrings[i] = String.valueOf(values[i]);
        }
        return join(valueStrings, separator);
    }

    public static String join(final int[] values, final String separator){
        final String[] valueStrings = new String[values.length];
        for(int i = 0; i < values.length; i++){
            valueStrings[i] = String.valueOf(values[i]);
        }
        return join(valueStrings, separator);
    }

    //去掉字符串中所有指定的字符
    public static String removeChar(String s, char c) {
        // Null and empty input are returned unchanged.
        if (s != null && !s.isEmpty()) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < s.length(); i++) {
                char ch = s.charAt(i);
                if (ch != c) {
                    builder.append(ch);
                }
            }
            return builder.toString();
        }
        return s;
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }


    /**
     * 按万、亿为单位显示，带单位时保留一位小数
     * @param value
     * @return 888.8(万，亿)
     */
    public static String formatWithUnit(double value){
        String[] units = {"","万","亿"};
        int index = 0;
        // The strict > means exactly 10000 stays unscaled as "10000". Example: 123456 becomes
        // 12.3456 with index 1, rounds to 12.3, and gives "12.3万". The index stops at 亿, so 1e12
        // gives "10000.0亿".
        while(value > 10000 && index < 2){
            value = value / 10000;
            index++;
        }
        if(index > 0) {
            value = Math.round(value * 10) / 10.0;
            return value + units[index];
        }else {
            // Without a unit the value is truncated toward zero, so 9999.9 gives "9999".
            return (int)value + units[index];
        }
    }

    //超过一百万显示为整数万，超过十万显示为一位小数的万，其余原样显示。
    public static String formatCount(int count) {
        String _likeCount = String.valueOf(count);
        if (count > 1000000) {
            // count / 10000 is integer division, so the result is truncated before Math.round sees
            // it: 1234567 gives "123万". Exactly 1000000 falls to the next branch and gives
            // "100.0万".
            _likeCount = String.format(Locale.CHINA, "%d万", Math.round((count / 10000)));
        } else if (count > 100000) {
            // 150000 gives "15.0万"; 100000 itself is not greater and stays "100000".
            _likeCount = String.format(Locale.CHINA, "%.1f万", (float)count/10000);
        }
        return _likeCount;
    }

    /**
     *  保留两位小数
     */
    public static String formatWan(float value, boolean withUnit)
    {
        StringBuilder sb = new StringBuilder();
        if (value < 0)
        {
            sb.append("-");
            value = 0f - value;
        }
        String[] units = {"万"};
        int index = 0;
        // Example: 123456 becomes 12.3456 as a float, then 1234.56, which rounds to 1235 and gives
        // 12.35.
        String r = String.valueOf(Math.round((float) (value / 10000.0) * 100.0) / 100.0);
        int dotIndex = r.indexOf('.');
        if (dotIndex < 0)
        {
            dotIndex = r.length();
            r += ".";
        }

        // Pads with zeros until at least two digits follow the dot, so "5.0" becomes "5.00" and
        // "5" becomes "5.00".
        while (r.length() <= dotIndex+ 2)
        {
            r += "0";
        }
        sb.append(r);

        if (withUnit)
        {
            sb.append(units[index]);
        }

        return sb.toString();
    }

    public static String formatYi(double value){
        StringBuilder sb = new StringBuilder();
        if(value < 0){
            sb.append("-");
            value = 0 - value;
        }
        String[] units = {"亿"};
        int index = 0;
        // The unit is always 亿, even for small inputs: 123456789 gives "1.23亿", while 5000 gives
        // "0.00亿".
        value = value/ 100000000.0;
        value = Math.round(value* 100) / 100.0;
        String r = String.valueOf(value);
        int dotIndex = r.indexOf('.');
        if (dotIndex < 0)
        {
            dotIndex = r.length();
            r += ".";
        }

        while (r.length() <= dotIndex+ 2)
        {
            r += "0";
        }
        sb.append(r).append(units[index]);
        return sb.toString();
    }

    /**
     * 按万、亿为单位格式化，小于10的万/亿值保留两位小数，其余保留一位小数
     * @param value
     * @return
     */
    public static String formatAmount(double value){
        String[] units = {"","万","亿"};
        int index = 0;
        // Here scaling starts at 10000 inclusive, unlike formatWithUnit, so 10000 gives "1.0万".
        while(value >= 10000 && index < 2){
            value = value / 10000;
            index++;
        }
        // Example: 56789 becomes 5.6789 with index 1 and takes two decimals, giving "5.68万".
        // 123456 becomes 12.3456 and takes one decimal, giving "12.3万".
        if(value > 0 && value < 10&&index>0){
            value = Math.round(value * 100) / 100.0;//保证小于10的万/亿数据只保留两位小数精度
        }else {
            value = Math.round(value * 10) / 10.0;
        }
        // A scaled value of 1000 or more drops its decimals: 12345678 becomes 1234.6 and gives
        // "1234万". With no unit the value is always shown as an integer.
        if(value < 1000 && index > 0) {
            return String.valueOf( value) + units[index];
        }else {
            return String.valueOf((int)value) + units[index];
        }
    }

    //显示舍弃小数位
    public static String formatCompact(int count){
        String[] units = {"","万","亿"};

        int index = 0;
        // Integer division truncates at each step: 123456 gives "12万", and 10000 itself stays
        // "10000" because the test is strict.
        while(count > 10000 && index < 2){
            count = count / 10000;
            index++;
        }
        return String.valueOf(count) + units[index];
    }

    /**
     * 按万、亿、万亿为单位显示，保留两位小数
     */
    public static String formatLargeNumber(double value) {
        StringBuilder sb = new StringBuilder();
        if (value < 0) {
            sb.append("-");
            value = 0 - value;
        }
        String[] units = {"", "万", "亿", "万亿"};
        int index = 0;
        // Example: 123456789 becomes 1.23456789 with index 2, rounds to 1.23, and gives "1.23亿".
        // Values below 10000 keep no unit, so 12.5 gives "12.50".
        while (value >= 10000 && index < 3) {
            value = value / 10000;
            index++;
        }
        value = Math.round(value * 100) / 100.0;
        String r = String.valueOf(value);
        int dotIndex = r.indexOf('.');
        if (dotIndex < 0) {
            dotIndex = r.length();
            r += '.';
        }

        while (r.length() <= dotIndex + 2) {
            r += "0";
        }
        sb.append(r).append(units[index]);
        return sb.toString();
    }

    /**
     * A plain number with two decimals, in 万/亿/万亿 from 10000 on (see formatLargeNumber).
     */
    public static String formatNumber(double value) {
        return formatLargeNumber(value);
    }

    /** a count (of shares) in 万/亿/万亿 with two decimals, as formatLargeNumber */
    public static String formatLargeCount(long count) {
        return formatLargeNumber((double) count);
    }

    /**
     * The boxed overload handles null, which gives "--". Callers that pass a primitive double
     * reach the primitive overload above instead.
     */
    public static String formatLargeNumber(Double value) {
        if (value == null)
            return "--";

        StringBuilder sb = new StringBuilder();
        if (value < 0) {
            sb.append("-");
            value = 0 - value;
        }
        String[] units = {"", "万", "亿", "万亿"};
        int index = 0;
        while (value >= 10000 && index < 3) {
            value = value / 10000;
            index++;
        }
        value = Math.round(value * 100) / 100.0;

        String r = String.valueOf(value);
        int dotIndex = r.indexOf('.');
        if (dotIndex < 0) {
            dotIndex = r.length();
            r += '.';
        }

        while (r.length() <= dotIndex + 2) {
            r += "0";
        }
        sb.append(r).append(units[index]);
        return sb.toString();
    }

    /**
     * 带加减的大数字，超过10000按 0.00万，0.00亿，格式显示
     */
    public static String formatSignedAmount(double value) {
        StringBuilder sb = new StringBuilder();
        if (value < 0) {
            sb.append("-");
            value = 0 - value;
        }
        else if (value > 0) {
            sb.append("+");
        }

        String[] units = {"", "万", "亿", "万亿"};
        int index = 0;
        while (value >= 10000 && index < 3) {
            value = value / 10000;
            index++;
        }
        value = Math.round(value * 100) / 100.0;
        String r = String.valueOf(value);
        int dotIndex = r.indexOf('.');
        if (dotIndex < 0) {
            dotIndex = r.length();
            r += '.';
        }

        while (r.length() <= dotIndex + 2) {
            r += "0";
        }
        sb.append(r).append(units[index]);
        return sb.toString();
    }

    /**
     * 大数字格式化，按元，万，亿，万亿显示，超过10000按 0.00万，0.00亿，格式显示
     */
    public static String formatYuanAmount(double value) {
        StringBuilder sb = new StringBuilder();
        if (value < 0) {
            sb.append("-");
            value = 0 - value;
        }

        // Unscaled values carry 元: 1234.5 gives "1234.50元".
        String[] units = {"元", "万", "亿", "万亿"};
        int index = 0;
        while (value >= 10000 && index < 3) {
            value = value / 10000;
            index++;
        }
        value = Math.round(value * 100) / 100.0;
        String r = String.valueOf(value);
        int dotIndex = r.indexOf('.');
        if (dotIndex < 0) {
            dotIndex = r.length();
            r += '.';
        }

        while (r.length() <= dotIndex + 2) {
            r += "0";
        }
        sb.append(r).append(units[index]);
        return sb.toString();
    }

    /**
     * 大数字格式化，按万，亿，万亿 显示，不带小数位的值
     * 如：10万， 10亿，10万亿
     */
    public static String formatAmountLong(double value) {
        StringBuilder sb = new StringBuilder();
        if (value < 0) {
            sb.append("-");
            value = 0 - value;
        }

        String[] units = {"", "万", "亿", "万亿"};
        int index = 0;
        while (value >= 10000 && index < 3) {
            value = value / 10000;
            index++;
        }
        // Rounding to two decimals happens before the cast, which then drops the fraction: 156789
        // becomes 15.68 and gives "15万".
        value = Math.round(value * 100) / 100.0;
        sb.append((long) value).append(units[index]);
        return sb.toString();
    }


    /**
     * 1w以内（不含1w）就直接输出数字，1w以上（含1w）就按单位显示
     */
    public static String formatSignedNumber(double value) {
        String sign = "";
        if (value > 0){
            sign = "+";
        }
        // The + sign is added only for positive values; a negative sign comes from the format or
        // from formatLargeNumber. %.0f rounds half-up, so 1234.5 gives "+1235".
        if (Math.abs(value) < 10000){
            return sign + String.format("%.0f", value);
        }else{
            return sign + formatLargeNumber(value);
        }
    }

    /**
     * 显示不带"+"号，  1w以内（不含1w）就直接输出数字，1w以上（含1w）就按单位显示
     */
    public static String formatNumberPlain(double value) {
        String sign = "";

        if (Math.abs(value) < 10000){
            return sign + String.format("%.0f", value);
        }else{
            return sign + formatLargeNumber(value);
        }
    }

    /**
     * 10w以内（不含10w）保留两位小数，10w以上（含10w）就按单位显示
     */
    public static String formatTwoDecimals(double value) {
        if (Math.abs(value) < 100000){
            return String.format("%.2f", value);
        }else{
            return formatLargeNumber(value);
        }
    }

    /**
     * 10w以内（不含10w）就直接输出整数，10w以上（含10w）就按单位显示
     */
    public static String formatSignedValue(double value,boolean withSign) {
        String sign = "";
        if ((withSign)&&(value > 0)){
            sign = "+";
        }
        if (Math.abs(value) < 100000){
            // The int cast truncates toward zero, so 99999.9 gives "99999".
            return sign + (int)value;
        }else{
            return sign + formatLargeNumber(value);
        }
    }

    /**
     * 字符串数字格式化：非法数字返回"--"，10w以内保留两位小数，否则按单位显示
     *
     * @param value
     * @return
     */
    public static String formatAmountString(String value) {
        // Strings that NumberParser.isValidNumber rejects give "--" and are never parsed.
        if (!NumberParser.isValidNumber(value)) {
            return "--";
        }
        double d = NumberParser.parseDouble(value);

        if (Math.abs(d) < 100000) {
            return String.format("%.2f", d);
        } else {
            return formatLargeNumber(d);
        }

    }

    public static String formatIfPresent(String formatSpec, Object arg, String elseValue ){

        // A null argument never reaches String.format and returns elseValue instead.
        if(arg == null){return elseValue;}

        return String.format(formatSpec, arg);
    }


    public static double zeroIfTiny(double n, int precision) {
        // The cutoff is 10^-precision: with precision 2, 0.004 becomes 0, while 0.01 is kept.
        return Math.abs(n) < Math.pow(10, -precision)
                ? 0
                : n;

    }

    /***
     * 给前缀文字带上颜色，后缀保持原样
     */
    public static CharSequence createColoredPrefix( String prefix, String suffix, String prefixColor) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append( prefix);
        // The span is set before the suffix is appended, and its end is exclusive, so the appended
        // suffix stays uncolored.
        builder.setSpan( new ForegroundColorSpan(Color.parseColor(prefixColor)),0, builder.length(),Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        builder.append( suffix);
        return builder;
    }

    /***
     * 给后缀文字带上颜色，前缀保持原样
     */
    public static CharSequence createColoredSuffix( String suffix, String prefix, String suffixColor) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append( prefix);
        ForegroundColorSpan fcs = new ForegroundColorSpan(Color.parseColor(suffixColor));
        int len = builder.length();
        builder.append( suffix);
        builder.setSpan( fcs, len, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /***
     * 生成“悬赏 ￥%.2f ”tag
     * @param rewardAmount 金额（分）
     * @param sp
     * @param height
     * @return
     */
    public static CharSequence formatReward(int rewardAmount, Spanned sp, int height){
        // The amount is in cents: 1234 gives "悬赏￥12.34". All three tag colors are the same.
        String rewardValue = String.format(Locale.CHINA,"悬赏￥%.2f",rewardAmount / 100.0);
        return buildTagTextWithSize(rewardValue, sp, "#d6b785","#d6b785","#d6b785", height);

    }

    /**
     * 生成带标签的文字，border参数未使用
     * @param text
     * @param sp
     * @param border
     * @return
     */
    public static CharSequence createTaggedText(String text, Spanned sp, boolean border){
        // The three-color TagSpan constructor keeps the default tag height of 20dp.
        return buildTagText(text, sp, "#447bd7","#447bd7","#447bd7");

    }

    //生成指定高度标签的文字
    public static CharSequence createTaggedText(String text, Spanned sp, int tagHeight){

        return buildTagTextWithSize(text, sp, "#447bd7","#447bd7","#447bd7", tagHeight);

    }

    private static CharSequence buildTagTextWithSize(String text, Spanned sp, String accentColor,String bgColor, String textColor, int tagHeight){
        // String concatenation uses sp's toString(), so spans already on sp are not carried into
        // the result. A null sp adds nothing, and the four spaces separate the tag from the
        // following text.
        String allText = text + "    " + (sp == null ? "" : sp);
        SpannableStringBuilder builder = new SpannableStringBuilder(allText);

        int len = text.length();
        TagSpan tagSpan = new TagSpan(accentColor, bgColor, textColor, tagHeight);
        // Only the first text.length() characters become the tag. The 12dip AbsoluteSizeSpan on
        // the same range sets the text size the tag is measured and drawn with.
        builder.setSpan(tagSpan, 0, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new AbsoluteSizeSpan(12, true), 0, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    public static CharSequence buildTagText(String text, final Spanned sp, String accentColor, String bgColor, String textColor){
        String allText = text + "    " + (sp == null ? "" : sp);
        SpannableStringBuilder builder = new SpannableStringBuilder(allText);
        int len = text.length();
        TagSpan tagSpan = new TagSpan(accentColor, bgColor, textColor);
        builder.setSpan(tagSpan, 0, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new AbsoluteSizeSpan(12, true), 0, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return builder;
    }

    public static String formatFloatTwoDecimals(Float f) {
        // The pattern "##0.00" keeps at least one integer digit and exactly two decimals, so 0.5
        // gives "0.50". DecimalFormat rounds HALF_EVEN by default and uses the default locale's
        // symbols.
        DecimalFormat decimalFormat = new DecimalFormat("##0.00");
        return decimalFormat.format(f);
    }
    public static String formatDoubleTwoDecimals(Double f) {
        DecimalFormat decimalFormat = new DecimalFormat("##0.00");
        return decimalFormat.format(f);
    }
    public static String formatPercentString(String value) {
        if (value == null) {
            return "--";
        }
        // Only null is checked here; what other strings parse to depends on
        // NumberParser.parseDouble.
        double d = NumberParser.parseDouble(value);
        return formatPercent(d);
    }
    //按指定小数位格式化，正数带+号
    public static String formatSignedFixed(double d, int scale) {
        StringBuilder sb = new StringBuilder();
        if (d > 0) {
            sb.append("+");
        }
        // The + sits before %, so the format prints it literally: (1.234, 2) gives "+1.23".
        // Negative values get their minus sign from %f.
        sb.append("%.").append(scale).append("f");
        return String.format(sb.toString(), d);
    }

    public static String formatPercent(double percent) {
        // %s prints Double.toString without rounding, so 1.5 gives "+1.5%" and -2 gives "-2.0%".
        // In the format string, %% stands for a literal percent sign.
        return percent > 0 ? String.format("+%s%%", percent) : percent + "%";
    }

    //按指定小数位格式化
    public static String formatFixed(double d, int scale) {
        StringBuilder sb = new StringBuilder();
        sb.append("%.").append(scale).append("f");
        return String.format(sb.toString(), d);
    }
    //格式化百分比，按指定小数位，正数带+号
    public static String formatSignedPercent(double percent, int scale) {
        StringBuilder sb = new StringBuilder();
        if (percent > 0) {
            sb.append("+");
        }
        sb.append("%.").append(scale).append("f%%");
        return String.format(sb.toString(), percent);
    }
    //格式化百分比，按指定小数位，正数带+号，null时返回"--"
    public static String formatSignedPercentNullable(Double percent, int scale) {
        if (percent == null) {
            return "--";
        }
        StringBuilder sb = new StringBuilder();
        if (percent > 0) {
            sb.append("+");
        }
        sb.append("%.").append(scale).append("f%%");
        return String.format(sb.toString(), percent);
    }
    //格式化百分比，按指定小数位，不带加减号，0的时候这里返回"--"
    public static String formatPercentOrDash(double value, int scale) {
        // Only an exact zero gives "--"; 0.001 with scale 2 gives "0.00%".
        if (value == 0) {
            return "--";
        } else {
            return String.format("%." + scale + "f%%", value);
        }
    }

    //格式化百分比，按指定小数位，不带加减号
    public static String formatPercentNullable(Double value, int scale) {
        if (value == null) {
            return "--";
        } else {
            return String.format("%." + scale + "f%%", value);
        }
    }

    //格式化百分比，按指定小数位，不带加减号
    public static String formatPercentFixed(double value, int scale) {
        return String.format("%." + scale + "f%%", value);
    }

    //格式化百分比，按指定小数位，不带加减号，0的时候返回0.00%
    public static String formatPercentZero(double percent, int scale) {
        // Zero returns "0.00%" whatever the scale, so scale 1 gives "0.00%" rather than "0.0%".
        if (percent == 0) {
            return "0.00%";
        } else {
            return String.format("%." + scale + "f%%", percent);
        }
    }

    //带+-号 当值为0时，直接返回0.00%
    public static String formatSignedPercentZero(double percent, int scale) {
        if (percent == 0) {
            return "0.00%";
        }
        StringBuilder sb = new StringBuilder();
        if (percent > 0) {
            sb.append("+");
        }
        sb.append("%.").append(scale).append("f%%");
        return String.format(sb.toString(), percent);
    }

    public static String stripTrailingZeros(String a) {
        // Strings with no dot, or with a dot as the first character, are left unchanged.
        if (!TextUtils.isEmpty(a) && a.indexOf(".") > 0) {
            //如果有小数点并且位数大于1：去掉结尾的所有0
            a = a.replaceAll("0+?$", "");
            //如果最后一位是'.'：去掉结尾的‘.’
            a = a.replaceAll("[.]$", "");
        }
        return a;
    }

    public static String unitLabel(double value) {
        value = Math.abs(value);
        // The thresholds are strict, so exactly 1e8 gives 万元, not 亿元.
        if (value > 1_000_000_000_000D) { // 1 万亿
            return "单位：万亿元";
        }
        if (value > 100_000_000D) { // 1 亿
            return "单位：亿元";
        }
        if (value > 10_000D) { // 1 万
            return "单位：万元";
        }
        return "单位：元";
    }

    public static String unitLabelYi(double value) {
        value = Math.abs(value);
        if (value > 1_000_000_000D) { // 10 亿
            return "单位：亿元";
        }
        return "单位：万元";
    }

    public static String trimFullWidth(String str) {
        // trim() removes only characters up to U+0020 at the ends. Every U+3000 full-width space
        // is then removed wherever it appears. Null throws.
        return str.trim().replaceAll("\\u3000", "");
    }

    public static String formatCountInt(int num) { return formatLongCount((long) num); }

    /**
     * Long类型的count显示
     * @param count
     * @return 要显示的string
     */
    public static String formatLongCount(long count) {
        String num = String.valueOf(count);
        if (count >= 100000L) {
            // count / 10000L is long division, so the value is already truncated before floor:
            // 123456 gives "12w".
            num = String.format(Locale.CHINA, "%dw", (int) Math.floor(count / 10000L));
        } else if (count >= 10000L) {
            // Truncates to one decimal rather than rounding: 12345 becomes 12, then 1.2, giving
            // "1.2w", and 19999 gives "1.9w". Values under 1000, and all negative values, fall
            // through unchanged.
            num = String.format(Locale.CHINA, "%.1fw", Math.floor(count / 1000L) / 10);
        } else if (count >= 1000L) {
            num = String.format(Locale.CHINA, "%.1fk", Math.floor(count / 100L) / 10);
        }
        return num;
    }

    /**
     * 字符串正则转化(处理正则字符意外的字符转义出错)
     */
    public static String escapeRegex(String input){
        if(!TextUtils.isEmpty(input)){
            // The backslash comes first so that backslashes added for later characters are not
            // escaped a second time: "a.b" becomes a\.b.
            String[] matchChars = new String[]{"\\", "$", "(", ")", "*", "+", ".", "[", "]", "?", "^", "{", "}", "|"};
            for(String span : matchChars){
                if(input.contains(span)){
                    input = input.replace(span, "\\" + span);
                }
            }
        }
        return input;
    }

    public static SpannableString colorSubstring(String total, String substr, @ColorInt int color) {
        SpannableString sps = new SpannableString(total);
        if (!TextUtils.isEmpty(total) && !TextUtils.isEmpty(substr)) {
            // Only the first occurrence gets the span. If the substring is absent, an unspanned
            // copy is returned.
            if (total.contains(substr)) {
                int start = total.indexOf(substr);
                sps.setSpan(new ForegroundColorSpan(color), start, start + substr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return sps;
    }

    public static SpannableString clickSubstring(String total, String substr, ClickableSpan span) {
        SpannableString sps = new SpannableString(total);
        if (!TextUtils.isEmpty(total) && !TextUtils.isEmpty(substr)) {
            // Only the first occurrence receives the given span instance.
            if (total.contains(substr)) {
                int start = total.indexOf(substr);
                sps.setSpan(span, start, start + substr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return sps;
    }


    /**
     * 将source中的keyword高亮显示
     * @param source
     * @param keyword
     * @return
     */
    public static Spanned highlightKeyword(String source,String keyword){
        // Empty or null input returns null rather than an empty Spanned.
        if(TextUtils.isEmpty(source)){return null;}

        String index = indexOfIgnoreCase(source, keyword);
        if(!TextUtils.isEmpty(index)){
            // The match keeps the source's own casing, and replace() wraps every exact-case copy
            // of it. Example: with "Apple apple" and keyword "APPLE", the last match is "apple",
            // so only the lowercase word is colored. Any HTML in source is parsed by fromHtml as
            // markup.
            source = source.replace(index, "<font color="+ "#FF7700" +">"+index+"</font>");
        }else{
            //原字符串中没有查询的词
            return Html.fromHtml(source);
        }

        return Html.fromHtml(source);
    }

    /**
     * 忽略大小写的查找
     * @param sourceString 要查询的长字符串
     * @param targetString 要查询的子字符串
     * @return 最后一次出现的匹配子串，没有则返回null
     */
    public static String indexOfIgnoreCase(String sourceString, String targetString){
        if(TextUtils.isEmpty(sourceString) || TextUtils.isEmpty(targetString)){return null;}

        final int targetLen = targetString.length();
        // The scan starts at the last possible start and moves backwards, so the last match is
        // returned. If the target is longer than the source, the start is negative, the loop never
        // runs, and the result is null.
        int fromIndex = sourceString.length()-targetLen;
        for(;fromIndex >= 0; fromIndex--) {
            if (sourceString.regionMatches(true, fromIndex, targetString, 0, targetLen)) {
                return sourceString.substring(fromIndex, fromIndex+targetLen);
            }
        }
        return null;
    }

    /**
     * 大数字按万，亿，万亿缩小，保留2位小数，不带单位
     */
    public static String formatLargeNumberRaw(double value) {
        StringBuilder sb = new StringBuilder();
        if (value < 0) {
            sb.append("-");
            value = 0 - value;
        }

        int index = 0;

        // The unit is dropped, so callers cannot tell the scale from the text: 123456 gives
        // "12.35", and 12.35 also gives "12.35".
        while (value >= 10000 && index < 3) {
            value = value / 10000;
            index++;
        }

        value = Math.round(value * 100) / 100.0;
        String r = String.valueOf(value);
        int dotIndex = r.indexOf('.');
        if (dotIndex < 0) {
            dotIndex = r.length();
            r += '.';
        }

        while (r.length() <= dotIndex + 2) {
            r += "0";
        }

        sb.append(r);
        return sb.toString();
    }


    /**
     * 大数字按万，亿，万亿缩小，不带单位：<br>
     * 1）、大于1万亿，保留2位小数，<br>
     * 2）、其它的，只保留整数部分
     */
    public static String formatLargeNumberAuto(double value) {
        StringBuilder sb = new StringBuilder();
        if (value < 0) {
            sb.append("-");
            value = 0 - value;
        }

        int index = 0;

        // Anything above 1e12 is divided three times, down to 万亿: 2.5e12 gives "2.50".
        if (value > 1_000_000_000_000D) { // 1 万亿
            while (value >= 10000 && index < 3) {
                value = value / 10000;
                index++;
            }

            value = Math.round(value * 100) / 100.0;
            String r = String.valueOf(value);
            int dotIndex = r.indexOf('.');
            if (dotIndex < 0) {
                dotIndex = r.length();
                r += '.';
            }

            while (r.length() <= dotIndex + 2) {
                r += "0";
            }
            sb.append(r);
        } else {
            while (value >= 10000 && index < 3) {
                value = value / 10000;
                index++;
            }

            value = Math.round(value * 100) / 100.0;
            // Below that, the rounded scaled value is truncated: 123456789 becomes 1.23, giving
            // "1".
            sb.append((long) value);
        }

        return sb.toString();
    }

    /**
     * 按字节宽度截断字符串（多字节字符按2计），超出时末尾加"..."
     */
    public static String ellipsize(String content, int length) {
        // Fast path: with fewer characters than half the width budget, the text fits even if every
        // character counts as 2.
        if (content.length() < length / 2) {
            return content;
        }
        StringBuffer sb = new StringBuffer();
        int size = 0;
        // split("") yields one-character strings; the empty pieces it can produce are skipped
        // below.
        String[] charArray = content.split("");
        for (int i = 0; i < charArray.length; i++) {
            String cur = charArray[i];
            String charStr = charArray[i];
            if (cur.isEmpty()) {
                continue;
            }
            // On Android the default charset is UTF-8, so any non-ASCII character counts as 2. The
            // loop stops once the budget is met, so a final wide character can overshoot it by 1.
            // Example: "你好世界再见" with length 6 keeps "你好世" and gives "你好世...".
            size += (charStr.getBytes().length > 1 ? 2 : 1);
            sb.append(cur);
            if (size >= length) {
                break;
            }
        }
        // The ellipsis is added only if some characters were cut; otherwise the original string is
        // returned.
        boolean isEllipsized = sb.toString().length() < content.length();
        if (isEllipsized) {
            sb.append("...");
        }
        return isEllipsized ? sb.toString() : content;
    }

    /**
     * 按10000逐级缩小，最多3次
     */
    public static double scaleDown(double value) {
        // Same scaling loop as the unit formatters, but with no rounding, and the reached unit
        // index is discarded.
        int index = 0;
        while (value >= 10000 && index < 3) {
            value = value / 10000;
            index++;
        }
        return value;
    }

    //百分比，按指定小数位：(12.345, 2) 为 "12.35%"
    public static String formatPercent(double percent, int scale) {
        return NumberFormatUtil.formatPercent(percent, scale);
    }

    //比例（已是百分数），按指定小数位带%
    public static String formatRatio(double ratio, int scale) {
        return NumberFormatUtil.formatRatio(ratio, scale);
    }

    //股数按万、亿、万亿显示，保留两位小数
    public static String formatVolume(double volume) {
        return NumberFormatUtil.formatVolume(volume);
    }

    //同上，withSign 时正数带+号
    public static String formatVolume(double volume, boolean withSign) {
        // The + sign is added only for positive volumes when withSign is set; all other formatting
        // is left to NumberFormatUtil.formatVolume.
        return (withSign && volume > 0 ? "+" : "") + NumberFormatUtil.formatVolume(volume);
    }
}
