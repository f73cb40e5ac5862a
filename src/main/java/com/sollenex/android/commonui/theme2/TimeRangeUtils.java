package com.sollenex.android.commonui.theme2;

import java.util.Date;

/**
 * Compares hours only; minutes in the strings are ignored.
 */
public class TimeRangeUtils {

    /**
     * 判断当前小时是否在时间区间内（只比较小时）
     *
     * @param startTime "20:10"
     * @param endTime "9:30"
     */
    public static boolean isInTimeRange(String startTime, String endTime) {
        // Identical strings mean the whole day. Equal hours with different minutes also end up
        // true, via the wrapping branch.
        if (startTime.equals(endTime)) {
            return true;
        }

        // 获取当前时间的小时
        Date now = new Date();
        int currentHourOfDay = now.getHours();

        // 将时间字符串解析为小时
        String[] startTimeArray = startTime.split(":");
        // Throws NumberFormatException when the part before ':' is not an integer.
        int startHourOfDay = Integer.parseInt(startTimeArray[0]);

        String[] endTimeArray = endTime.split(":");
        int endHourOfDay = Integer.parseInt(endTimeArray[0]);

        // 判断当前时间是否在时间区间内
        if (startHourOfDay < endHourOfDay) {
            return currentHourOfDay >= startHourOfDay
                    && currentHourOfDay < endHourOfDay;
        } else {
            // Start ≥ end wraps past midnight: "20:10"–"9:30" is true for hours 20–23 and 0–8. The
            // end hour is exclusive in both branches.
            return currentHourOfDay < endHourOfDay
                    || currentHourOfDay >= startHourOfDay;
        }
    }

}
