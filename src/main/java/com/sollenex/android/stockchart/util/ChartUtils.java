package com.sollenex.android.stockchart.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.sollenex.android.stockchart.model.ChartStock;
import com.sollenex.android.stockchart.model.TimeSharingInterval;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.util.StockUtils;

import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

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

    public static float toPixels(Context context, float dp) {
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

    /** "yyyy-MM" in the time zone (ChartData.getDateYM is handed the stock's time zone) */
    public static String formatYearMonth(String timeZone, long timestamp) {
        return formatTime("yyyy-MM", timeZone, timestamp);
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

    /** an amount (a fund's scale or shares) with 万, 亿 or 万亿 and two decimals */
    public static String formatCompactNumber(double value) {
        return TextFormatter.formatLargeNumber(value);
    }

    /** from 100000 on in 万, 亿 or 万亿 as formatCompactNumber, below that the number with two decimals */
    public static String formatNumGT100K(double value) {
        return Math.abs(value) >= 100000 ? TextFormatter.formatLargeNumber(value) : String.format(Locale.CHINA, "%.2f", value);
    }

    /** "手" (lots) for A shares, "股" (shares) for the other markets */
    public static String getVolumeUnit(int type) {
        return StockUtils.isVolumeInShares(type) ? "股" : "手";
    }

    /** "yyyy-MM-dd" of a day */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

    /** "mm:ss" of a count-down */
    public static final SimpleDateFormat timeFormat = new SimpleDateFormat("mm:ss", Locale.CHINA);

    public static float dipToPx(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static float range(float max, float min) {
        return rangeOf(max, min);
    }

    public static float calcRange(float max, float min) {
        return rangeOf(max, min);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int screenWidthOf(Activity activity) {
        return getScreenWidth(activity);
    }

    public static int screenHeightOf(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    /** width and height in pixels of the text drawn with the paint */
    public static int[] measureTextSize(String text, Paint paint) {
        Rect bounds = new Rect();
        if (text != null) {
            paint.getTextBounds(text, 0, text.length(), bounds);
        }
        return new int[]{bounds.width(), bounds.height()};
    }

    // ---- types ----

    public static boolean isIndex(int type) { return StockUtils.isIndex(type); }
    public static boolean isIndexType(int type) { return StockUtils.isIndex(type); }
    public static boolean isBond(int type) { return StockUtils.isBond(type); }
    public static boolean isFund(int type) { return StockUtils.isFund(type); }
    public static boolean isFundType(int type) { return StockUtils.isFundLike(type); }
    public static boolean isFutures(int type) { return StockUtils.isFutures(type); }
    public static boolean isFuturesType(int type) { return StockUtils.isFutures(type); }
    public static boolean isOption(int type) { return StockUtils.isOption(type); }
    public static boolean isOptionType(int type) { return StockUtils.isOption(type); }
    public static boolean isWarrant(int type) { return StockUtils.isWarrant(type); }
    public static boolean isOverseas(int type) { return StockUtils.isOverseasType(type); }
    public static boolean isOverseasType(int type) { return StockUtils.isOverseasType(type); }

    /** the minute quotes of Hong Kong and US stocks come from the overseas quote service */
    public static boolean requestTypeOf(int type) { return StockUtils.isOverseasType(type); }

    public static boolean isStockType(int type) {
        return StockUtils.isCnStock(type) || StockUtils.isHkStock(type) || StockUtils.isUsStock(type);
    }

    /** volumes of the mainland market are shown in lots */
    public static boolean isLotSizeMarket(int type) { return StockUtils.isCnMarket(type); }
    public static boolean isLotSizeType(int type) { return StockUtils.isCnMarket(type); }

    /** indexes and bonds have no price adjustment (复权) of their k-lines */
    public static boolean isSpecialType(int type) { return StockUtils.isIndex(type) || StockUtils.isBond(type); }

    /** an order book (盘口) and its trade details exist for everything but indexes */
    public static boolean supportsPankou(int type) { return !StockUtils.isIndex(type); }
    public static boolean supportsDetail(int type) { return !StockUtils.isIndex(type); }

    public static boolean isMinuteSupported(int type) { return StockUtils.supportsMinuteHistory(type); }

    /** STAR board shares and ChiNext shares (sub type "3") trade after the close at a fixed price (盘后) */
    public static boolean hasAfterHours(int type, String subType) {
        return StockUtils.isKcbType(type) || StockUtils.isCyb(type, subType);
    }

    public static boolean hasPostMarket(int type, String subType) { return hasAfterHours(type, subType); }
    public static boolean isSameSybType(int type, String subType) { return hasAfterHours(type, subType); }

    /*
     * The chart kinds are stock types: index time-sharing has no average price (minute kind),
     * the mainland, Hong Kong and US markets keep last close in the price range (day, week and
     * month kinds), derivatives get the short period list (simple kind) and US stocks the long one.
     */
    public static boolean isMinuteKind(int type) { return StockUtils.isIndex(type); }
    public static boolean isDayKind(int type) { return StockUtils.isCnMarket(type); }
    public static boolean isWeekKind(int type) { return StockUtils.isHkMarket(type); }
    public static boolean isMonthKind(int type) { return StockUtils.isUsMarket(type); }
    public static boolean isSimpleKind(int type) { return StockUtils.isOption(type) || StockUtils.isWarrant(type); }

    // ---- trading time ----

    public static boolean isMarketOpen() { return StockUtils.isMarketOpen(); }

    /** whether the market of the stock trades now */
    public static boolean isTradingTime(ChartStock stock, List<TimeSharingInterval> intervals) {
        if (stock == null) {
            return false;
        }
        int type = stock.getType();
        if (StockUtils.isUsMarket(type)) {
            return StockUtils.isUsTradingTime();
        } else if (StockUtils.isHkMarket(type)) {
            return StockUtils.isHkTradingTime();
        }
        return StockUtils.isCnTradingTime();
    }

    public static boolean isInInterval(ChartStock stock, List<TimeSharingInterval> intervals) {
        return isTradingTime(stock, intervals);
    }

    /** milliseconds left until the market of the stock opens (9:30 local time) today, 0 once open */
    public static long getCountDownMillis(ChartStock stock) {
        if (stock == null) {
            return 0;
        }
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone(stock.getTimeZone()));
        int day = now.get(Calendar.DAY_OF_WEEK);
        if (day == Calendar.SATURDAY || day == Calendar.SUNDAY) {
            return 0;
        }
        Calendar open = (Calendar) now.clone();
        open.set(Calendar.HOUR_OF_DAY, 9);
        open.set(Calendar.MINUTE, 30);
        open.set(Calendar.SECOND, 0);
        open.set(Calendar.MILLISECOND, 0);
        long left = open.getTimeInMillis() - now.getTimeInMillis();
        return left > 0 ? left : 0;
    }

    // ---- time ----

    private static Calendar calendarOf(long timestamp, TimeZone zone) {
        Calendar c = Calendar.getInstance(zone == null ? TimeZone.getDefault() : zone);
        c.setTimeInMillis(timestamp);
        return c;
    }

    private static TimeZone zoneOf(String timeZone) {
        return TextUtils.isEmpty(timeZone) ? TimeZone.getDefault() : TimeZone.getTimeZone(timeZone);
    }

    /** the time in the pattern, in the time zone given ("Asia/Shanghai" ...) or the device's */
    public static String formatTime(String pattern, String timeZone, long timestamp) {
        SimpleDateFormat format = new SimpleDateFormat(pattern == null ? "yyyy-MM-dd" : pattern, Locale.CHINA);
        format.setTimeZone(zoneOf(timeZone));
        return format.format(new Date(timestamp));
    }

    /** "HH:mm" in the time zone */
    public static String formatTime(String timeZone, long timestamp) {
        return formatTime("HH:mm", timeZone, timestamp);
    }

    public static String formatDate(String pattern, String timeZone, long timestamp) {
        return formatTime(pattern, timeZone, timestamp);
    }

    /** "yyyy-MM-dd" in the time zone */
    public static String formatDate(String timeZone, long timestamp) {
        return formatTime("yyyy-MM-dd", timeZone, timestamp);
    }

    public static String formatYMDHM(long timestamp) {
        return formatTime("yyyy-MM-dd HH:mm", null, timestamp);
    }

    /** the minute of the hour */
    public static int getMinute(long timestamp) {
        return calendarOf(timestamp, null).get(Calendar.MINUTE);
    }

    public static int minuteOf(long timestamp) {
        return getMinute(timestamp);
    }

    /** whether the time is hour:minute in the time zone */
    public static boolean isTimeAt(long timestamp, int hour, int minute, String timeZone) {
        Calendar c = calendarOf(timestamp, zoneOf(timeZone));
        return c.get(Calendar.HOUR_OF_DAY) == hour && c.get(Calendar.MINUTE) == minute;
    }

    public static boolean isAtTime(long timestamp, int hour, int minute, String timeZone) {
        return isTimeAt(timestamp, hour, minute, timeZone);
    }

    public static boolean isSameDay(long first, long second, TimeZone zone) {
        Calendar a = calendarOf(first, zone);
        Calendar b = calendarOf(second, zone);
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    public static boolean isSameDayAs(long first, long second, TimeZone zone) {
        return isSameDay(first, second, zone);
    }

    public static boolean isSameDay(String timeZone, long first, long second) {
        return isSameDay(first, second, zoneOf(timeZone));
    }

    public static boolean isSameMonth(String timeZone, long first, long second) {
        Calendar a = calendarOf(first, zoneOf(timeZone));
        Calendar b = calendarOf(second, zoneOf(timeZone));
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.MONTH) == b.get(Calendar.MONTH);
    }

    // ---- numbers ----

    /** a price at the precision of the tick size */
    public static String formatPrice(double tickSize, double price) {
        return StockUtils.formatNumber(tickSize, price);
    }

    public static String formatPrice(double tickSize, Double price) {
        return price == null ? "--" : formatPrice(tickSize, price.doubleValue());
    }

    public static String formatByTick(double tickSize, double price) {
        return formatPrice(tickSize, price);
    }

    public static String formatByTickSize(double tickSize, Double price) {
        return formatPrice(tickSize, price);
    }

    public static String formatStockPrice(ChartStock stock, Double price) {
        return formatPrice(stock.getTickSize(), price);
    }

    /** a number with two decimals, in 万/亿 from 10000 on */
    public static String formatNumber(double value) {
        return com.sollenex.gear.util.TextFormatter.formatLargeNumber(value);
    }

    /** a change at the precision of the tick size, "+" before a rise when withSign */
    public static String formatChange(double tickSize, double change, boolean withSign) {
        String text = formatPrice(tickSize, change);
        return withSign && change > 0 ? "+" + text : text;
    }

    /** a percentage with a sign and "%", e.g. "+1.25%" */
    public static String formatPercent(double percent, int scale) {
        return StockUtils.formatNumber(percent, scale, true, true) + "%";
    }

    public static String formatPercent(Double percent) {
        return percent == null ? "--" : formatPercent(percent.doubleValue(), 2);
    }

    /** an indicator value with two decimals, "--" when missing */
    public static String formatDecimal(double value) {
        return StockUtils.formatNumber(value, 2);
    }

    public static String formatDecimal(Double value) {
        return value == null ? "--" : formatDecimal(value.doubleValue());
    }

    /** large numbers with 万, 亿 and 万亿 */
    public static String formatAmount(double amount) {
        return TextFormatter.formatLargeNumber(amount);
    }

    public static String formatAmount(Double amount) {
        return TextFormatter.formatLargeNumber(amount);
    }

    /** a volume of the large-order panel, in the stock's trading unit */
    public static String formatAmount(ChartStock stock, double volume) {
        return formatVolume(stock, volume);
    }

    public static String getAmountUnit(int type) {
        return getVolumeUnit(type);
    }

    public static String formatMarketValue(double value) {
        return formatAmount(value);
    }

    public static String formatMarketValue(Double value) {
        return formatAmount(value);
    }

    public static String formatValue(double value) {
        return formatAmount(value);
    }

    public static String formatVolume(double volume) {
        return formatAmount(volume);
    }

    public static String formatValue(ChartStock stock, double volume) {
        return formatVolume(stock, volume);
    }

    public static String formatValue(ChartStock stock, Double volume) {
        return volume == null ? "--" : formatVolume(stock, volume);
    }

    public static String getUnit(int type) { return getVolumeUnit(type); }
    public static String typeUnit(int type) { return getVolumeUnit(type); }
    public static String formatUnit(int type) { return getVolumeUnit(type); }

    /** the decimal format of prices of the symbol: three decimals for Hong Kong codes, else two */
    public static DecimalFormat priceFormat(String symbol) {
        boolean hk = symbol != null && symbol.matches("\\d{5}");
        return new DecimalFormat(hk ? "0.000" : "0.00");
    }
    /** the drawable the theme gives the attribute, or null when it gives none */
    public static android.graphics.drawable.Drawable getThemeAttrDrawable(int attr, android.content.res.Resources.Theme theme) {
        android.content.res.TypedArray array = theme.obtainStyledAttributes(new int[]{attr});
        android.graphics.drawable.Drawable drawable = array.getDrawable(0);
        array.recycle();
        return drawable;
    }

    public static android.graphics.drawable.Drawable getAttrDrawable(int attr, android.content.res.Resources.Theme theme) {
        return getThemeAttrDrawable(attr, theme);
    }

    public static android.graphics.drawable.Drawable getAttrDrawable(int attr, Context context) {
        return getThemeAttrDrawable(attr, context.getTheme());
    }

    /** Dims (alpha below 1) or restores the window behind a popup shown over the activity. */
    public static void setBackgroundAlpha(Activity activity, android.widget.PopupWindow popup, float alpha) {
        android.view.WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = alpha;
        activity.getWindow().setAttributes(params);
    }
}
