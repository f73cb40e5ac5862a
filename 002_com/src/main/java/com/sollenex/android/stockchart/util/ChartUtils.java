package com.sollenex.android.stockchart.util;

import android.content.Context;
import android.util.TypedValue;

import com.sollenex.android.stockchart.model.ChartStock;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.util.StockUtils;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Helpers of the chart and quote views: dp and sp to pixels, the market of a type, message
 * patterns ("{0} 延时") and the volume of a stock in its trading unit.
 */
public final class ChartUtils {

    private ChartUtils() {
    }

    public static float dpToPx(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static float dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static float dip2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static float toPx(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static float spToPx(Context context, float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    public static boolean isUsType(int type) {
        return StockUtils.isUsMarket(type);
    }

    public static boolean isHkType(int type) {
        return StockUtils.isHkMarket(type);
    }

    /** the pattern with its {n} places filled, e.g. format("{0} 延时", "AAPL") gives "AAPL 延时" */
    public static String format(String pattern, Object... args) {
        return MessageFormat.format(pattern, args);
    }

    public static String formatMessage(String pattern, Object[] args) {
        return MessageFormat.format(pattern, args);
    }

    /** the span between the highest and the lowest value of an axis */
    public static float rangeOf(float max, float min) {
        return max - min;
    }

    public static String formatYearMonth(String pattern, long timestamp) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(timestamp));
    }

    /**
     * The volume in the unit the market trades in: A shares count in lots of the stock's lot
     * size, the others in shares; shown with 万, 亿 or 万亿 and two decimals.
     */
    public static String formatVolume(ChartStock stock, double volume) {
        double value = volume;
        if (StockUtils.isCnMarket(stock.getType()) && stock.getLotSize() > 0) {
            value = volume / stock.getLotSize();
        }
        return TextFormatter.formatLargeNumber(value);
    }

    /** "手" (lots) for A shares, "股" (shares) for the other markets */
    public static String getVolumeUnit(int type) {
        return StockUtils.isVolumeInShares(type) ? "股" : "手";
    }
}
