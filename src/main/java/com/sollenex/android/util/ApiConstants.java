package com.sollenex.android.util;

import android.content.Context;

import com.sollenex.android.R;
import com.sollenex.android.model.PortFolio;
import com.sollenex.util.StockUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * What the older portfolio and quote screens ask the quote API for (fields, chart periods), the
 * trading hours of the markets they refresh in, and the quote's rows and market.
 */
public final class ApiConstants {
    private ApiConstants() {
    }

    /**
     * The chart periods of the quote screen's buttons, as the chart request names them: minute,
     * day, week, month, season, half year, year, several years, all years, all day.
     */
    public static final String SPT_TYPE_0 = "minute";
    public static final String SPT_TYPE_1 = "day";
    public static final String SPT_TYPE_2 = "week";
    public static final String SPT_TYPE_3 = "month";
    public static final String SPT_TYPE_4 = "season";
    public static final String SPT_TYPE_5 = "half_year";
    public static final String SPT_TYPE_6 = "year";
    public static final String SPT_TYPE_7 = "multi_year";
    public static final String SPT_TYPE_8 = "all_year";
    public static final String SPT_TYPE_9 = "all_day";

    /**
     * The quote fields of a portfolio row (PortFolioParser's keys).
     */
    public static final String PORTFOLIO_FIELDS = "symbol,name,type,exchange,current,change,percentage,"
            + "currency_unit,time,afterHoursChg,afterHoursPct,afterHoursTime";

    /**
     * The quote fields of a portfolio list row.
     */
    public static final String PORTFOLIO_QUOTES = "symbol,name,current,change,percentage";

    /**
     * Shanghai and Shenzhen: weekdays 9:30-11:30 and 13:00-15:00, Beijing time.
     */
    public static boolean isCnMarketOpen() {
        return isOpen("Asia/Shanghai", 930, 1130) || isOpen("Asia/Shanghai", 1300, 1500);
    }

    /**
     * Hong Kong: weekdays 9:30-12:00 and 13:00-16:00, Hong Kong time.
     */
    public static boolean isHkMarketOpen() {
        return isOpen("Asia/Hong_Kong", 930, 1200) || isOpen("Asia/Hong_Kong", 1300, 1600);
    }

    /**
     * New York: weekdays 9:30-16:00, New York time.
     */
    public static boolean isUsMarketOpen() {
        return isOpen("America/New_York", 930, 1600);
    }

    /**
     * Whether it is a weekday and the local time of the zone, as hhmm, is within [from, to].
     */
    static boolean isOpen(String zone, int from, int to) {
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone(zone));
        int day = now.get(Calendar.DAY_OF_WEEK);
        if (day == Calendar.SATURDAY || day == Calendar.SUNDAY) {
            return false;
        }
        int hhmm = now.get(Calendar.HOUR_OF_DAY) * 100 + now.get(Calendar.MINUTE);
        return hhmm >= from && hhmm <= to;
    }

    public static boolean isShSzTradingPeriod() {
        return isCnMarketOpen();
    }

    public static boolean isNewHkTradingPeriod() {
        return isHkMarketOpen();
    }

    /**
     * The other markets the screen shows trade on New York's hours.
     */
    public static boolean isOtherTradingPeriod() {
        return isUsMarketOpen();
    }

    /**
     * Whether the quote screen draws charts and the default rows for a quote of this type: the
     * Shanghai/Shenzhen, Hong Kong and US markets, and type 40 (whose minute chart has six time
     * slots).
     */
    public static boolean isSpecialType(int type) {
        return StockUtils.isCnMarket(type) || StockUtils.isHkMarket(type) || StockUtils.isUsMarket(type) || type == 40;
    }

    /**
     * The quote's market by its type.
     */
    public static QuoteInfo getQuoteInfo(PortFolio portFolio) {
        int type;
        try {
            type = Integer.parseInt(portFolio.getType());
        } catch (NumberFormatException e) {
            type = -1;
        }
        if (StockUtils.isCnMarket(type)) {
            return new QuoteInfo("沪深", "沪深", "¥");
        }
        if (StockUtils.isHkMarket(type)) {
            return new QuoteInfo("港股", "港股", "HK$");
        }
        if (StockUtils.isUsMarket(type)) {
            return new QuoteInfo("美股", "美股", "$");
        }
        return new QuoteInfo("", "", "");
    }

    /**
     * The rows of the quote's data block from the configured fields (field key to title), in the
     * configuration's order; each row is one title with its value.
     */
    public static List<Map<String, Object>> buildStockInfoList(Context context, PortFolio portFolio, JSONObject fields) {
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        Iterator<String> keys = fields.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            rows.add(Collections.<String, Object>singletonMap(fields.optString(key), value(context, portFolio, key)));
        }
        return rows;
    }

    /**
     * The rows every quote of a special type shows: current price, change, percentage, last close
     * and the update time.
     */
    public static List<Map<String, Object>> buildDefaultStockInfoList(Context context, PortFolio portFolio) {
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        rows.add(Collections.<String, Object>singletonMap("当前价", value(context, portFolio, "current")));
        rows.add(Collections.<String, Object>singletonMap("涨跌", value(context, portFolio, "change")));
        rows.add(Collections.<String, Object>singletonMap("涨跌幅", value(context, portFolio, "percentage")));
        rows.add(Collections.<String, Object>singletonMap("昨收", value(context, portFolio, "last_close")));
        rows.add(Collections.<String, Object>singletonMap(context.getString(R.string.sb23_stokc_detail_updatetime),
                value(context, portFolio, "time")));
        return rows;
    }

    private static Object value(Context context, PortFolio portFolio, String key) {
        switch (key) {
            case "current":
                return portFolio.getCurrent();
            case "change":
                return portFolio.getChange();
            case "percentage":
                return portFolio.getPercentage() + "%";
            case "last_close":
                return portFolio.getLast_close();
            case "time":
                return portFolio.getUpdatedTime() == null ? ""
                        : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(portFolio.getUpdatedTime().getTime());
            default:
                return "";
        }
    }

    /**
     * A volume in 万 (10^4) or 亿 (10^8) from 10^4 on, two decimals; smaller ones as they are.
     */
    public static String formatVolume(double volume) {
        if (Math.abs(volume) >= 1e8) {
            return String.format(Locale.CHINA, "%.2f亿", volume / 1e8);
        }
        if (Math.abs(volume) >= 1e4) {
            return String.format(Locale.CHINA, "%.2f万", volume / 1e4);
        }
        return String.valueOf((long) volume);
    }
}
