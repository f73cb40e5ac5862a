/*
 * Maps the display labels of a stock chart's period tabs to period codes and remembers which code
 * is selected. Two mutable ordered tables, mainPeriodNames for the primary tab row and
 * minutePeriodNames for the secondary row, are filled by the constructor and rebuilt by
 * updatePeriods for each chart kind. minuteValues and allPeriodNames are filled once and never
 * change. Label lookups, label lists and the isSecondary checks read the mutable tables, so their
 * answers change after updatePeriods, while the current* checks test the code stored by
 * setCurrentPeriod.
 */
package com.sollenex.android.stockchart.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ChartPeriodMapper {
    /**
     * Insertion order is the tab order returned by getMainLabels; updatePeriods clears and refills
     * this same instance, so any holder of the reference sees the new entries.
     */
    public LinkedHashMap<String, String> mainPeriodNames = new LinkedHashMap<String, String>();
    public LinkedHashMap<String, String> minutePeriodNames = new LinkedHashMap<String, String>();
    /**
     * Holds only the six codes 1m to 120m, so isMinuteValue and isCurrentMinute do not depend on
     * chart kind.
     */
    private LinkedHashMap<String, String> minuteValues = new LinkedHashMap<String, String>();
    /**
     * Holds every k-line code but neither "1d" nor "5d", so isCurrentAll is false while a
     * time-sharing period is selected.
     */
    private LinkedHashMap<String, String> allPeriodNames = new LinkedHashMap<String, String>();

    private String currentPeriod = "1d";
    /**
     * -1 makes the first updatePeriods call with any other kind rebuild the tables.
     */
    private int currentKind = -1;

    public ChartPeriodMapper(boolean isDayMode) {
        // Both branches put the same labels and codes in the same order, so the flag does not
        // change the initial tables.
        if (isDayMode) {
            initDayPeriods();
        } else {
            initDefaultPeriods();
        }

        // minuteValues: minute period labels -> values
        minuteValues.put("1分", "1m");
        minuteValues.put("5分", "5m");
        minuteValues.put("15分", "15m");
        minuteValues.put("30分", "30m");
        minuteValues.put("60分", "60m");
        minuteValues.put("120分", "120m");

        // allPeriodNames: all period labels -> values
        allPeriodNames.put("日K", "day");
        allPeriodNames.put("周K", "week");
        allPeriodNames.put("月K", "month");
        allPeriodNames.put("1分", "1m");
        allPeriodNames.put("5分", "5m");
        allPeriodNames.put("15分", "15m");
        allPeriodNames.put("30分", "30m");
        allPeriodNames.put("60分", "60m");
        allPeriodNames.put("120分", "120m");
        allPeriodNames.put("季K", "quarter");
        allPeriodNames.put("年K", "year");
    }

    private void initDayPeriods() {
        mainPeriodNames.put("分时", "1d");
        mainPeriodNames.put("五日", "5d");
        mainPeriodNames.put("日K", "day");
        mainPeriodNames.put("周K", "week");
        mainPeriodNames.put("月K", "month");
        mainPeriodNames.put("季K", "quarter");
        mainPeriodNames.put("年K", "year");
        mainPeriodNames.put("分钟", "more");

        minutePeriodNames.put("120分", "120m");
        minutePeriodNames.put("60分", "60m");
        minutePeriodNames.put("30分", "30m");
        minutePeriodNames.put("15分", "15m");
        minutePeriodNames.put("5分", "5m");
        minutePeriodNames.put("1分", "1m");
    }

    private void initDefaultPeriods() {
        mainPeriodNames.put("分时", "1d");
        mainPeriodNames.put("五日", "5d");
        mainPeriodNames.put("日K", "day");
        mainPeriodNames.put("周K", "week");
        mainPeriodNames.put("月K", "month");
        mainPeriodNames.put("季K", "quarter");
        mainPeriodNames.put("年K", "year");
        mainPeriodNames.put("分钟", "more");

        minutePeriodNames.put("120分", "120m");
        minutePeriodNames.put("60分", "60m");
        minutePeriodNames.put("30分", "30m");
        minutePeriodNames.put("15分", "15m");
        minutePeriodNames.put("5分", "5m");
        minutePeriodNames.put("1分", "1m");
    }

    /**
     * Returns without touching the tables when the kind equals the last one handled, so a change
     * of isDayMode alone has no effect. Otherwise both maps are cleared in place and refilled; the
     * checks run in order, so a kind reported as both simple and month gets the simple set.
     */
    public void updatePeriods(boolean isDayMode, int chartKind) {
        if (currentKind == chartKind) {
            return;
        }
        currentKind = chartKind;

        mainPeriodNames.clear();
        minutePeriodNames.clear();

        if (ChartUtils.isSimpleKind(chartKind)) {
            fillSimplePeriods();
        } else if (ChartUtils.isMonthKind(chartKind)) {
            fillExtendedPeriods();
        } else if (isDayMode) {
            initDayPeriods();
        } else {
            initDefaultPeriods();
        }
    }

    /**
     * Three primary tabs; the last one's code "more" opens a secondary row of 60m, 5m and 1m.
     */
    private void fillSimplePeriods() {
        mainPeriodNames.put("分时", "1d");
        mainPeriodNames.put("日K", "day");
        mainPeriodNames.put("分钟", "more");

        minutePeriodNames.put("60分", "60m");
        minutePeriodNames.put("5分", "5m");
        minutePeriodNames.put("1分", "1m");
    }

    /**
     * Moves 1m to 60m into the primary row and puts 120m and the week, month, quarter and year
     * codes in the secondary row, so isSecondaryPeriod("week") is true only while this set is
     * loaded.
     */
    private void fillExtendedPeriods() {
        mainPeriodNames.put("分时", "1d");
        mainPeriodNames.put("1分", "1m");
        mainPeriodNames.put("5分", "5m");
        mainPeriodNames.put("15分", "15m");
        mainPeriodNames.put("30分", "30m");
        mainPeriodNames.put("60分", "60m");
        mainPeriodNames.put("日K", "day");
        mainPeriodNames.put("更多", "more");

        minutePeriodNames.put("120分", "120m");
        minutePeriodNames.put("周K", "week");
        minutePeriodNames.put("月K", "month");
        minutePeriodNames.put("季K", "quarter");
        minutePeriodNames.put("年K", "year");
    }

    public boolean isMinuteValue(String value) {
        return minuteValues.containsValue(value);
    }

    public boolean isSecondaryPeriod(String value) {
        return minutePeriodNames.containsValue(value);
    }

    public boolean isAllPeriod(String value) {
        return allPeriodNames.containsValue(value);
    }

    /**
     * Copies the keys into a new list, so changing the list does not touch the map.
     */
    public List<String> getMainLabels() {
        List<String> labels = new ArrayList<>();
        labels.addAll(mainPeriodNames.keySet());
        return labels;
    }

    public List<String> getMinuteLabels() {
        List<String> labels = new ArrayList<>();
        labels.addAll(minutePeriodNames.keySet());
        return labels;
    }

    public boolean isDailyPeriod(String value) {
        return TextUtils.equals("1d", value);
    }

    public boolean isCurrentDaily() {
        return TextUtils.equals("1d", currentPeriod);
    }

    public boolean isDayOrFiveDay() {
        return TextUtils.equals("1d", currentPeriod)
                || TextUtils.equals("5d", currentPeriod);
    }

    public boolean isFiveDay() {
        return TextUtils.equals("5d", currentPeriod);
    }

    public boolean isDayK() {
        return TextUtils.equals("day", currentPeriod);
    }

    public boolean isCurrentMinute() {
        return minuteValues.containsValue(currentPeriod);
    }

    public boolean isCurrentSecondary() {
        return minutePeriodNames.containsValue(currentPeriod);
    }

    public boolean isCurrentAll() {
        return allPeriodNames.containsValue(currentPeriod);
    }

    public void setCurrentPeriod(String period) {
        currentPeriod = period;
    }

    public String getCurrentPeriod() {
        return currentPeriod;
    }

    /**
     * Checks the primary row first, then the secondary row; returns null for a label in neither,
     * such as a label from another set after updatePeriods.
     */
    public String getPeriodValue(String label) {
        String val = mainPeriodNames.get(label);
        if (val == null) {
            val = minutePeriodNames.get(label);
        }
        return val;
    }

    /**
     * Returns the first label in insertion order whose code matches, searching the primary row
     * before the secondary row; in the extended set "1m" resolves from the primary row. Returns
     * null when neither table holds the value.
     */
    public String getLabelForValue(String value) {
        if (mainPeriodNames.containsValue(value)) {
            for (Map.Entry<String, String> entry : mainPeriodNames.entrySet()) {
                if (TextUtils.equals(value, entry.getValue())) {
                    return entry.getKey();
                }
            }
        }
        if (minutePeriodNames.containsValue(value)) {
            for (Map.Entry<String, String> entry : minutePeriodNames.entrySet()) {
                if (TextUtils.equals(value, entry.getValue())) {
                    return entry.getKey();
                }
            }
        }
        return null;
    }

    /**
     * A null period counts as acceptable; any other value must be a code in one of the two current
     * tables, so the answer depends on the last updatePeriods call.
     */
    public boolean isEmptyOrKnown(String period) {
        if (period == null) {
            return true;
        }
        return mainPeriodNames.containsValue(period) || minutePeriodNames.containsValue(period);
    }

    /** time-sharing periods: the day and five days */
    public boolean isIntraday() {
        return isDayOrFiveDay();
    }

    public boolean isTimeSharingPeriod(String value) {
        return TextUtils.equals("1d", value) || TextUtils.equals("5d", value);
    }

    /** k-line periods: every period but the time-sharing ones */
    public boolean isKline() {
        return isCurrentAll();
    }

    public boolean isKlinePeriod(String value) {
        return isAllPeriod(value);
    }

    public boolean isDayKline() {
        return isDayK();
    }

    public boolean isMinuteKline() {
        return isCurrentMinute();
    }

    public boolean isMinutePeriod(String value) {
        return isMinuteValue(value);
    }

    /** week, month, quarter and year k-lines */
    /** the day k-line, whose auxiliary charts carry the level-2 indicators */
    public boolean isLevel2Period() {
        return isDayK();
    }

    /**
     * Passes a selected code that is in the fixed k-line table but is neither a minute code nor
     * "day": "week" is in allPeriodNames, not in minuteValues and not "day", so it passes, while
     * "60m" fails the minute check.
     */
    public boolean isLowFrequencyPeriod() {
        return isCurrentAll() && !isCurrentMinute() && !isDayK();
    }

    public boolean isSupported(String period) {
        return isEmptyOrKnown(period);
    }

    public String getPeriodName(String value) {
        return getLabelForValue(value);
    }
}
