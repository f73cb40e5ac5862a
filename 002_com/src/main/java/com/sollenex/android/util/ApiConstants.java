package com.sollenex.android.util;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * What the older portfolio screens ask the quote API for, and the trading hours of the markets
 * they refresh in.
 */
public final class ApiConstants {
    private ApiConstants() {
    }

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
}
