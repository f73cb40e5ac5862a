/*
 * Static helpers that turn numbers and numeric strings into display text for fund screens: grouped
 * numbers with fixed or optional decimals, Chinese unit suffixes, and spannables coloured by sign
 * through the dj_fund_up, dj_fund_down and dj_fund_balance resources. Most plain formatters end in
 * formatNumberWithDigits or formatNumberFull, both built on the default-locale NumberFormat, and
 * the span builders reuse them. HTML link handling, URL query helpers, counts and clipboard copy
 * round out the class. Apart from one static TextPaint, no state is shared between calls.
 */
package com.sollenex.fund.commonlib.fundutils;

import android.content.ClipboardManager;
import android.content.Context;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.text.span.SpannableBuilder;
import com.logging.core.Logger;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;
import com.sollenex.fund.djbasiclib.R;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URL;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.LinkedHashMap;
import java.util.Map;

public class FundStringUtil {

    /**
     * Only null and zero length count as empty; a string of spaces does not.
     */
    public static boolean isEmpty(String str)
    {
        return str == null || str.length() == 0;
    }

    /**
     * Values under 10000, negatives included, use grouped two-decimal formatting. Larger ones are
     * divided and printed with %.2f (half-up, no grouping), e.g. 123456 gives "12.35万" and
     * 250000000 gives "2.50亿".
     */
    public static String formatMoney(double money) {
        if (money < 10000) {
            return formatTwoDecimals(money);
        }
        if (money < 100000000) {
            return String.format("%.2f", money / 10000) + "万";
        }
        return String.format("%.2f", money / 100000000) + "亿";
    }

    public static String formatNumberString(String str) {
        try {
            // Any parse failure, null included, is logged and yields an empty string rather than
            // "0.00".
            double v = Double.valueOf(str);
            return formatNumber(v);

        } catch (Exception e) {
            Logger.d(e);
        }
        return "";
    }

    public static String formatNumber(double v) {

        return formatTwoDecimals(v);
    }



    /**
     * 空的判断
     */
    public static boolean isEmpty(CharSequence str) {
        if (str == null || str.length() == 0)
            return true;
        else
            return false;
    }

    /**
     * 等级名
     */
    public static String getLevelName(int level){
        // Only levels 1 to 5 map to string resources; any other value returns null, so callers
        // must handle it.
        if(level==1){
            return ResourceUtil.getString(R.string.one);
        }
        else
        if(level==2) {
            return ResourceUtil.getString(R.string.two);
        }
        else
        if(level==3) {
            return ResourceUtil.getString(R.string.three);
        }
        else
        if(level==4) {
            return ResourceUtil.getString(R.string.four);
        }
        else
        if(level==5) {
            return ResourceUtil.getString(R.string.five);
        }
        return null;
    }


    /**
     * 保留两位小数，不足两位，用 0 补充
     */
    public static String formatPlain(double value) {
        // The explicit check also maps -0.0 to "0.00", since -0.0 == 0.0.
        if (0.0 == value) {
            return "0.00";
        }
        // Pattern "0.00" uses no grouping and always two decimals, e.g. 1234.5 becomes "1234.50".
        DecimalFormat df = new DecimalFormat("0.00");
        return df.format(value);
    }

    /**
     * 保留两位小数
     */
    public static String formatTwoDecimals(double value) {
        // Always two decimals with grouping, e.g. 1234.5 gives "1,234.50" in a locale that groups
        // with commas.
        return formatNumberWithDigits(value, true, 2);
    }


    /**
     * 几位小数
     */
    public static String formatWithDigits(double value,int nnumber) {
        return formatNumberWithDigits(value, true, nnumber);
    }

    /**
     * true 始终保留两位小数
     * false 整数不带小数
     */
    public static String formatWithGrouping(double value, boolean formatGrouping) {
        return formatNumberWithDigits(value, formatGrouping, 2);
    }

    /**
     * 格式化数字，加逗号
     */
    public static String formatGrouped(double value) {
        return formatGroupedNumber(value, true, 2);
    }

    /**
     * formatGroupedNumber，大于 1000000 时转为万
     *
     * @param value          原始数字
     * @param zeroForNothing 是否始终保留 decimalLength 位小数
     * @param decimalLength  保留小数位数
     */
    private static String formatGroupedNumber(double value, boolean zeroForNothing,
                                              int decimalLength) {
        // Zero short-circuits to "0.00" whatever decimalLength is.
        if (value == 0.0) {
            return "0.00";
        }
        // Only positive values above one million switch to the 万 form through formatYuanUnit, e.g.
        // 2500000 gives "250万"; negatives of any size stay grouped.
        if (value > 1000000.00) {
            return formatYuanUnit(value);
        }
        String formatStr;
        try {
            NumberFormat numberFormat = NumberFormat.getInstance();
            numberFormat.setMaximumFractionDigits(decimalLength);
            // The int cast is the whole-number test: 7.5 always keeps decimalLength digits, while
            // 7.0 keeps them only when zeroForNothing is set.
            if (value != (int) value || zeroForNothing) {
                numberFormat.setMinimumFractionDigits(decimalLength);
            }
            numberFormat.setGroupingUsed(true); // format result, such as
            // 123,456,789.12
            formatStr = numberFormat.format(value);
        } catch (Exception e) {
            e.printStackTrace();
            if (zeroForNothing) {
                formatStr = "0.00";
            } else {
                formatStr = "0";
            }
        }
        return formatStr;
    }

    /**
     * 格式化数字，加逗号
     *
     * @param value    原始数字
     * @param grouping true 始终保留 nDigits 位小数，false 整数不带小数
     * @param nDigits  保留小数位数
     */

    public static String formatNumberWithDigits(double value, boolean grouping, int nDigits ) {
        // Zero returns "0.00" even when nDigits is not 2, e.g. nDigits 4 still gives "0.00".
        if (value == 0) { // 值为 0 时直接返回 0.00
            return "0.00";
        }
        String formatStr;
        try {
            NumberFormat numberFormat = NumberFormat.getInstance();
            //设置小数点后面的位数
            numberFormat.setMaximumFractionDigits(nDigits);
            // Whole-number test by int cast: with grouping false, 7.0 prints "7" but 7.5 prints
            // "7.50". Values beyond the int range saturate in the cast and so always get nDigits
            // decimals.
            if (value != (int) value || grouping) {
                numberFormat.setMinimumFractionDigits(nDigits);
            }
            numberFormat.setGroupingUsed(true);
            // Digits beyond nDigits are rounded with NumberFormat's default half-even mode, e.g.
            // 3.14159 with 2 digits gives "3.14".
            formatStr = numberFormat.format(value);
        } catch (Exception e) {
            // The fallback text depends only on the flag, not on the value.
            e.printStackTrace();
            if (grouping) {
                formatStr = "0.00";
            } else {
                formatStr = "0";
            }
        }
        return formatStr;
    }

    /**
     * formatNumber
     *
     * @param value      原始数字
     * @param grouping   是否加逗号
     * @param zeroForNothing 是否始终保留 decimalLength 位小数
     * @param decimalLength  保留小数位数
     */
    public static String formatNumberFull(double value, boolean grouping,
                                          boolean zeroForNothing, int decimalLength) {
        // Same rules as formatNumberWithDigits, except that grouping follows its own flag and
        // zeroForNothing decides fixed decimals; zero is still "0.00".
        if (value == 0) { // 值为 0 时直接返回 0.00
            return "0.00";
        }
        String formatStr;
        try {
            NumberFormat numberFormat = NumberFormat.getInstance();
            numberFormat.setMaximumFractionDigits(decimalLength);
            if (value != (int) value || zeroForNothing) {
                numberFormat.setMinimumFractionDigits(decimalLength);
            }
            numberFormat.setGroupingUsed(grouping); // format result, such as
            // 123,456,789.12
            formatStr = numberFormat.format(value);
        } catch (Exception e) {
            e.printStackTrace();
            if (zeroForNothing) {
                formatStr = "0.00";
            } else {
                formatStr = "0";
            }
        }
        return formatStr;

    }

    /**
     * 几位小数
     *
     */
    public static String formatStringWithDigits(String stringValue,int nNumber) {
        double value = 0;
        try {
            // Unparseable or null input silently becomes 0 and so prints "0.00".
            value = Double.valueOf(stringValue);

        } catch (Exception e) {

        }
        return formatWithDigits(value,nNumber);
    }

    /**
     * 保留两位小数
     *
     */
    public static String formatStringTwoDecimals(String stringValue) {
        double value = 0;
        try {
            // Same zero fallback as formatStringWithDigits, so bad input shows "0.00".
            value = Double.valueOf(stringValue);

        } catch (Exception e) {

        }
        return formatTwoDecimals(value);
    }


    /**
     * 设置富文本
     */
    public static void setHtmlText(final WindowController windowController, TextView view,
                                   String htmlStr) {
        // Null or empty HTML clears the view without touching its movement method or link colour.
        if (TextUtils.isEmpty(htmlStr)) {
            view.setText("");
            return;
        }
        view.setText(Html.fromHtml(htmlStr));
        // The movement method is set before replaceUrlSpans runs. With one set, TextView keeps its
        // text as a Spannable, which that method's cast relies on, and the link spans receive
        // clicks.
        view.setMovementMethod(LinkMovementMethod.getInstance());
        view.setLinkTextColor(ResourceUtil.getColor(R.color.common_support_color));
        //修改默认ULRSpan的点击事件
        replaceUrlSpans(windowController, view);
    }

    /**
     * Keeps the link colour applied by URLSpan but drops the underline, and sends clicks through
     * RouteManager with the stored WindowController instead of the default URLSpan click.
     */
    private static class URLSpanNoUnderline extends URLSpan {

        private WindowController mWindowController;

        public URLSpanNoUnderline(WindowController windowController, String url) {
            super(url);
            mWindowController = windowController;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // super applies link colour and underline first, and the underline is switched off
            // afterwards, so this order matters.
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            Logger.d("open url " + getURL());
            RouteManager.getInstance().openUrlSimple(mWindowController, getURL());
        }

    }

    /**
     * Replaces every URLSpan in the view's text with a URLSpanNoUnderline over the same range and
     * URL. getSpans returns an array, so removing spans inside the loop does not disturb the
     * iteration.
     */
    private static void replaceUrlSpans(WindowController windowController, TextView textView) {
        Spannable text = (Spannable) textView.getText();
        URLSpan[] urlSpanArr = text.getSpans(0, text.length(), URLSpan.class);
        for (final URLSpan span : urlSpanArr) {
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            text.removeSpan(span);
            text.setSpan(new URLSpanNoUnderline(windowController, span.getURL()), start, end, 0);
        }
        textView.setText(text);
    }

    private static TextPaint paint = new TextPaint();;

    /**
     * The input string is echoed as given: positives get a "+" prefix and every number gets "%"
     * appended, and parsing only picks sign and colour. "5.34" gives "+5.34%" in up colour, "-1.2"
     * gives "-1.2%" in down colour and "0" gives "0%" in balance colour. Null, empty or
     * unparseable text gives "-.--".
     */
    public static SpannableBuilder buildPercentSpan(String json) {

        SpannableBuilder r = new SpannableBuilder();

        float percent = parseFloatOrNaN(json);

        if (Float.isNaN(percent)) {
            r.appendWithSpans("-.--", new ForegroundColorSpan(ResourceUtil.getColor(R.color.dj_text_level3_color)));
        }
        else if (percent > 0) {
            //+5.34%
            r.appendWithSpans(String.format("+%s%%", json),new ForegroundColorSpan(ResourceUtil.getColor(R.color.dj_fund_up)));
        }
        else if (percent < 0) {
            //-5.34%
            r.appendWithSpans(String.format("%s%%", json),new ForegroundColorSpan(ResourceUtil.getColor(R.color.dj_fund_down)));
        }
        else {
            //5.34%
            r.appendWithSpans(String.format("%s%%", json),new ForegroundColorSpan(ResourceUtil.getColor(R.color.dj_fund_balance)));
        }

        return r;
    }


    /**
     * 百分比格式化(无色)
     */
    public static SpannableBuilder buildPercentText(String json) {

        SpannableBuilder r = new SpannableBuilder();

        Double percent = parseDoubleOrNull(json);

        if (percent == null || Double.isNaN(percent)) {
            r.appendWithSpans("-.--");
        }
        else if (percent > 0) {
            //+5.34%
            r.appendWithSpans(String.format("+%s%%", json));
        }
        else if (percent < 0) {
            //-5.34%
            r.appendWithSpans(String.format("%s%%", json));
        }
        else {
            //5.34%
            r.appendWithSpans(String.format("%s%%", json));
        }

        return r;
    }

    /**
     * 格式化元、万元
     * or 5000万元 or 5,000元
     *
     * @param value 金额
     */
    public static String formatYuan(long value) {
        if ((value % 10000) == 0 && value >= 10000) {
            //尾数是万
            return String.format("%d万元", value / 10000);
        } else {
            //尾数非万
            return formatWithGrouping(value, false) + "元";
        }
    }

    /**
     * 格式化元、万元
     */
    public static String formatYuanUnit(double value) {

        // From 10000 up the value is divided and shown with at most two decimals, e.g. 12345 gives
        // "1.23万" and 20000 gives "2万". Smaller values stay grouped yuan, e.g. 9999.5 gives
        // "9,999.50元".
        if ((value) >= 10000) {
            //以万为单位
            return formatNumberWithDigits(value / 10000, false, 2) + "万";
        } else {
            //以元为单位
            return formatWithGrouping(value, false) + "元";
        }
    }

    //Support NAN
    public static SpannableStringBuilder buildScaledAmount(Double value, float base, float unit) {

        // Null or NaN yields a bare "--" without any size spans.
        SpannableStringBuilder r = new SpannableStringBuilder("");
        if (value == null || Double.isNaN(value)) {
            r.append("--");
            return r;
        }
        // us counts divisions by 10000 and picks the suffix: 0 keeps 万, 1 gives 亿 and 2 gives 万亿.
        // For example, 123456 becomes 12.3456 with us 1 and shows "12.35亿". Exactly 10000 is not
        // divided and shows "10000.00万", and negatives are never scaled.
        int us = 0;

        // The cap of two divisions means values above 10000 cubed remain large numbers with the 万亿
        // suffix.
        while (value > 10000 && us < 2) {
            value = value / 10000.0;
            us++;
        }

        RelativeSizeSpan sizeSpan = new RelativeSizeSpan(base);
        // The number text has two fixed decimals and no grouping and is sized by base; the suffix
        // gets its own relative size, unit.
        SpannableString spnValue = new SpannableString(formatNumberFull(value, false,true, 2));
        spnValue.setSpan(sizeSpan, 0, spnValue.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        r.append(spnValue);

        if (us == 0) {
            RelativeSizeSpan unitSpan = new RelativeSizeSpan(unit);
            SpannableString spnUnit = new SpannableString("万");
            spnUnit.setSpan(unitSpan, 0, spnUnit.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            r.append(spnUnit);
        }
        else if (us == 1) {
            RelativeSizeSpan unitSpan = new RelativeSizeSpan(unit);
            SpannableString spnUnit = new SpannableString("亿");
            spnUnit.setSpan(unitSpan, 0, spnUnit.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            r.append(spnUnit);
        } else if (us == 2) {
            RelativeSizeSpan unitSpan = new RelativeSizeSpan(unit);
            SpannableString spnUnit = new SpannableString("万亿");
            spnUnit.setSpan(unitSpan, 0, spnUnit.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            r.append(spnUnit);
        }
        return r;
    }

    /**
     * Plain two-decimal text without grouping, colour or sign, e.g. 1234.5 gives "1234.50".
     */
    public static SpannableStringBuilder buildDefaultAmount(final Double value) {

        return buildColoredAmountWithSign(value, false, 0d, false);
    }

    public static SpannableStringBuilder buildColoredAmount(final Double value, final boolean color, final Double colorBase) {

        return buildColoredAmountWithSign(value, color, colorBase, false);
    }

    public static SpannableStringBuilder buildColoredAmountWithSign(final Double value,
                                                                    final boolean color, final Double colorBase, final boolean sign) {
        return buildColoredAmountFull(value, color, colorBase, sign,false);
    }

    /**
     * do/while(false) acts as a breakable block: each break falls through to "--" in balance
     * colour, and the success path returns from inside it.
     */
    public static SpannableStringBuilder buildColoredAmountFull(final Double value,
                                                                final boolean color, final Double colorBase, final boolean sign, final boolean format) {

        SpannableStringBuilder r = new SpannableStringBuilder();
        do {
            if (value == null || Double.isNaN(value))
                break;
            NumberFormat numberFormat = NumberFormat.getInstance();
            numberFormat.setMaximumFractionDigits(2);
            numberFormat.setMinimumFractionDigits(2);
            // format controls grouping only, and two decimals are always shown, e.g. 1234.5 gives
            // "1,234.50" with format set and "1234.50" without.
            numberFormat.setGroupingUsed(format);

            SpannableString valueSpn = new SpannableString(numberFormat.format(value));
            // A null or NaN colorBase also ends in "--", even when color is false and the
            // formatted value is ready.
            if (colorBase == null || Double.isNaN(colorBase))
                break;

            // The plus sign depends on value but every colour depends on colorBase. For example,
            // value 12.3 with colorBase -1 and both sign and color set gives "+12.30" wholly in
            // down colour. Zero and negatives get no added sign.
            if (sign && value > 0) {
                SpannableString signSpn = new SpannableString("+");
                if (color) {
                    if (colorBase > 0) {
                        signSpn.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.dj_fund_up)),
                                0, signSpn.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    } else if (colorBase < 0) {
                        signSpn.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.dj_fund_down)),
                                0, signSpn.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    } else {
                        signSpn.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.dj_fund_balance)),
                                0, signSpn.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                }
                r.append(signSpn);
            }

            if (color) {

                if (colorBase > 0) {
                    valueSpn.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.dj_fund_up)),
                            0, valueSpn.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                } else if (colorBase < 0) {
                    valueSpn.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.dj_fund_down)),
                            0, valueSpn.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                } else {
                    valueSpn.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.dj_fund_balance)),
                            0, valueSpn.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            }
            r.append(valueSpn);
            return r;


        } while (false);

        SpannableString valueSpn = new SpannableString("--");
        valueSpn.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.dj_fund_balance)),
                0, valueSpn.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        r.append(valueSpn);
        return r;
    }

    public static SpannableStringBuilder buildPercentSpannable(final Double value, final boolean dynamicColor,
                                                               final float numberScale, final float percentScale) {

        return buildPercentSpannableFull(value, dynamicColor, false, numberScale, percentScale);
    }

    /**
     * dynamicColor only adds "+" to positive values; no colour span is set here. The number always
     * has two fixed decimals, and format switches grouping.
     */
    public static SpannableStringBuilder buildPercentSpannableFull(final Double value,
            final boolean dynamicColor, final boolean format, final float numberScale,
            final float percentScale) {
        SpannableStringBuilder r = new SpannableStringBuilder();
        do {
            if (value == null || Double.isNaN(value))
                break;
            String str = "";
            if (value > 0) {
                // 正数
                if (dynamicColor) {
                    str = str + "+";// 加上加号
                }
                str = str + formatNumberFull(value, format, true, 2) +"%";
            } else if (value < 0) {
                // 负数
                str = str + formatNumberFull(value, format,true,2) +"%";
            } else {
                // 0
                str = str + formatNumberFull(value, format,true, 2) +"%";

            }

            SpannableString ss = new SpannableString(str);
            // The formatted number holds no "%", so percentLoc is the last index. In "+5.34%" it
            // is 5, so the number span covers 0 to 5 and the percent span 5 to 6. Zero gives
            // "0.00%" through formatNumberFull's zero rule.
            final int percentLoc = ss.toString().indexOf("%");
            Logger.d("span:" + 0 + "/" + percentLoc + "/" + (percentLoc + 1));
            ss.setSpan(new RelativeSizeSpan(numberScale), 0, percentLoc, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            ss.setSpan(new RelativeSizeSpan(percentScale), percentLoc, (percentLoc + 1), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            r.append(ss);
            return r;

        } while (false);
        r.append("--");
        return r;
    }

    /**
     * A null URL returns null, and a missing or empty query returns an empty map. Each pair splits
     * at its first "=", so "k=x=y" maps k to "x=y", and a pair without "=" maps to "". Keys and
     * values are URL-decoded as UTF-8, so "+" becomes a space. A repeated key keeps its first
     * position in the LinkedHashMap but takes the last value: "a=1&b&a=2" gives {a=2, b=""}.
     */
    public static Map<String, String> parseQuery(URL url) throws UnsupportedEncodingException {
        if (url == null) {
            return null;
        }

        Map<String, String> query_pairs = new LinkedHashMap<String, String>();
        String query = url.getQuery();
        if (isEmpty(query)) {
            return query_pairs;
        }

        String[] pairs = query.split("&");
        for (String pair : pairs) {
            int idx = pair.indexOf("=");
            if (idx < 0) {
                query_pairs.put(URLDecoder.decode(pair, "UTF-8"), "");
                continue;
            }
            query_pairs.put(URLDecoder.decode(pair.substring(0, idx), "UTF-8"), URLDecoder.decode(pair.substring(idx + 1), "UTF-8"));
        }
        return query_pairs;
    }

    /**
     * 读取涨跌金额
     */
    public static String formatChangeText(String value) {
        SpannableBuilder strBuilder = new SpannableBuilder();

        // Null or empty text gives "--". Text that fails to parse appends "--" and leaves NaN, so
        // the NaN check returns it. The literal "NaN" parses without error and returns with
        // nothing appended.
        if (TextUtils.isEmpty(value)) {
            strBuilder.appendWithSpans("--");
            return strBuilder.toString();
        }

        Float number = Float.NaN;
        try {
            number = Float.parseFloat(value);
        } catch (NumberFormatException e) {
            strBuilder.appendWithSpans("--");
        }

        if (Float.isNaN(number)) {
            return strBuilder.toString();
        }

        // The float parse only picks the sign, and the digits shown come from reparsing the
        // original text as a double, e.g. "1234.5" gives "+1,234.50".
        if (number > 0) {
            strBuilder.appendWithSpans("+" + formatStringTwoDecimals(value));
        } else if (number < 0) {
            strBuilder.appendWithSpans(formatStringTwoDecimals(value));
        } else {
            strBuilder.appendWithSpans(formatStringTwoDecimals(value));
        }
        return strBuilder.toString();
    }

    /**
     * 读取涨跌幅
     */
    public static String formatChangePercentText(String value) {
        // Same flow as formatChangeText plus a trailing "%", which is appended only on the numeric
        // path; the "--" results carry no percent sign.
        SpannableBuilder strBuilder = new SpannableBuilder();

        if (TextUtils.isEmpty(value)) {
            strBuilder.appendWithSpans("--");
            return strBuilder.toString();
        }

        Float number = Float.NaN;
        try {
            number = Float.parseFloat(value);
        } catch (NumberFormatException e) {
            strBuilder.appendWithSpans("--");
        }

        if (Float.isNaN(number)) {
            return strBuilder.toString();
        }

        if (number > 0) {
            strBuilder.appendWithSpans("+" + formatStringTwoDecimals(value));
        } else if (number < 0) {
            strBuilder.appendWithSpans(formatStringTwoDecimals(value));
        } else {
            strBuilder.appendWithSpans(formatStringTwoDecimals(value));
        }

        strBuilder.appendWithSpans("%");
        return strBuilder.toString();
    }

    /**
     * NaN shows unitStr itself as the text in balance colour. Other values show two grouped
     * decimals, with "+" and up colour for positives, e.g. 1.5 gives "+1.50".
     */
    public static void setChangeText(double change, TextView changeTv, String unitStr) {
        if (Double.isNaN(change)) {
            changeTv.setText(unitStr);
            changeTv.setTextColor(ResourceUtil.getColor(R.color.dj_fund_balance));
        } else if (change > 0) {
            changeTv.setTextColor(ResourceUtil.getColor(R.color.dj_fund_up));
            changeTv.setText("+" + formatTwoDecimals(change));
        } else if (change == 0) {
            changeTv.setTextColor(ResourceUtil.getColor(R.color.dj_fund_balance));
            changeTv.setText(formatTwoDecimals(change));
        } else {
            changeTv.setTextColor(ResourceUtil.getColor(R.color.dj_fund_down));
            changeTv.setText(formatTwoDecimals(change));
        }
    }

    public static void setChangeTextSize(String change, TextView changeTv, int numSize, int unitSize) {
        setChangeTextSizeAndDigits(change, changeTv, numSize, unitSize, 2);
    }

    /**
     * The number and the "%" get separate absolute sizes in dip, and each branch picks the text
     * colour, e.g. "3.456" with digit 2 gives "+3.46" plus "%" in up colour.
     */
    public static void setChangeTextSizeAndDigits(String change, TextView changeTv, int numSize, int unitSize, int digit) {
        SpannableBuilder b = new SpannableBuilder();
        int decimalValue = 0;
        if (TextUtils.isEmpty(change)) {
            decimalValue = ResourceUtil.getColor(R.color.dj_text_level3_color);
            b.appendWithSpans("--", new AbsoluteSizeSpan(numSize, true));
        } else {
            double value = Double.NaN;
            try {
                value = Double.valueOf(change);
            } catch (NumberFormatException e) {
                decimalValue = ResourceUtil.getColor(R.color.dj_text_level3_color);
                b.appendWithSpans("--", new AbsoluteSizeSpan(numSize, true));
            }

            // NaN here means either the parse failed and "--" is already appended, or the text was
            // "NaN", in which case nothing is appended and the colour stays 0.
            if (Double.isNaN(value)) {
            } else if (value > 0) {
                decimalValue = ResourceUtil.getColor(R.color.dj_fund_up);
                b.appendWithSpans("+" + formatStringWithDigits(change, digit), new AbsoluteSizeSpan(numSize, true));
                b.appendWithSpans("%", new AbsoluteSizeSpan(unitSize, true));
            } else if (value < 0) {
                decimalValue = ResourceUtil.getColor(R.color.dj_fund_down);
                b.appendWithSpans(formatStringWithDigits(change, digit), new AbsoluteSizeSpan(numSize, true));
                b.appendWithSpans("%", new AbsoluteSizeSpan(unitSize, true));
            } else {
                decimalValue = ResourceUtil.getColor(R.color.dj_fund_balance);
                b.appendWithSpans(formatStringWithDigits(change, digit), new AbsoluteSizeSpan(numSize, true));
                b.appendWithSpans("%", new AbsoluteSizeSpan(unitSize, true));
            }
        }
        changeTv.setTextColor(decimalValue);
        changeTv.setText(b);
    }

    /**
     * A null or empty url gives "", and an empty value returns url unchanged. key and value are
     * appended without encoding, joined with "?" when url has none and "&" otherwise: "a/b" gives
     * "a/b?k=v" and "a?x=1" gives "a?x=1&k=v".
     */
    public static String appendQueryParam(String url, String key, String value) {
        String result;
        if (TextUtils.isEmpty(url)) {
            return "";
        }

        if (TextUtils.isEmpty(value)) {
            result = url;
        } else {
            StringBuilder sb = new StringBuilder(url);
            if (!url.contains("?")) {
                sb.append("?");
                sb.append(key);
                sb.append("=");
                sb.append(value);
            } else {
                sb.append("&");
                sb.append(key);
                sb.append("=");
                sb.append(value);
            }
            result = sb.toString();
        }
        return result;
    }

    /**
     * From 10000 up the count is shown in 万 with one decimal rounded half-up and printed through
     * double's toString, so 12345 gives "1.2万" and 20000 gives "2.0万". Smaller counts, negatives
     * included, print as they are.
     */
    public static String formatCount(int count) {

        if (count >= 10000) {

            BigDecimal v = new BigDecimal(count / 10000.00);
            v = v.setScale(1, BigDecimal.ROUND_HALF_UP);

            return v.doubleValue() + "万";
        }
        else  {
            return "" + count;
        }
    }

    public static String replaceSourceParam(String sourceUrl, String appendParams) {
        // Everything from the last "source=" to the end is replaced by appendParams, so later
        // parameters are dropped too: "a?x=1&source=app&y=2" with "source=web" gives
        // "a?x=1&source=web". Without a match the URL comes back unchanged.
        int sourceParamLocation = sourceUrl.lastIndexOf("source=");
        if (sourceParamLocation > -1) {
            String sourceParam = sourceUrl.substring(sourceParamLocation);
            sourceUrl = sourceUrl.replace(sourceParam, appendParams);
        }

        return sourceUrl;
    }

    /**
     * 格式话为%数值的格式,需要根据小数点保留位数定义digitNum
     * @param digitNum 小数位数，如需要2位小数点则写为2
     */
    public static String formatPercent(double value,int digitNum){
        if(value==0.00){
            return "0.00%";
        }else{
            return String.format("%."+digitNum+"f%%", value);
        }
    }

    public static void copyToClipboard(Context context, String text){
        // Null or empty text does nothing and shows no toast.
        if(isEmpty(text)){
            return;
        }
        // This is the text-only android.content.ClipboardManager, whose setText replaces the
        // current clip.
        ClipboardManager clip = (ClipboardManager) context.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
        clip.setText( text );
        Toast.makeText(context.getApplicationContext(),"复制成功", Toast.LENGTH_SHORT).show();
    }

    /**
     * Null, empty or unparseable text gives NaN, and so does the literal "NaN"; buildPercentSpan
     * tests only for NaN.
     */
    public static float parseFloatOrNaN(String strNum) {
        if (TextUtils.isEmpty(strNum)) {
            return Float.NaN;
        }

        Float result = Float.NaN;
        try {
            result = Float.parseFloat(strNum);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Returns null rather than NaN for null, empty or unparseable text. "NaN" itself parses to
     * NaN, which is why buildPercentText checks for both.
     */
    public static Double parseDoubleOrNull(String strNum) {
        if (TextUtils.isEmpty(strNum)) {
            return null;
        }

        Double result = null;
        try {
            result = Double.parseDouble(strNum);
        } catch (Exception e) {
        }
        return result;
    }

}
