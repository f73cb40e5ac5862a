/*
 * Keeps the current theme in a lazily created singleton and stores the night-mode and
 * capacity-mode settings in the default SharedPreferences. Night mode is stored as an int (1 for
 * day, 0 for night) and mirrored in the in-memory theme. The constructor loads that theme from
 * preferences, and toggleNightMode flips it and then announces the change with a ThemeChangedEvent
 * on the MessageBus. The capacity switch and its time window are read from preferences on every
 * call, and isInCapacityTimeRange combines them with TimeRangeUtils.
 */
package com.sollenex.android.commonui.theme;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.rensara.framework.AppContext;
import com.rensara.framework.message.MessageBus;
import com.sollenex.android.commonui.theme.event.ThemeChangedEvent;
import com.sollenex.android.commonui.theme2.TimeRangeUtils;

/**
 * 主题管理，包含昼夜模式与容量模式
 */
public class ThemeManager {
    //用来记录保存key的值
    private static final String KEY_NIGHT_MODE_VALUE = "key_night_mode";
    private static final String KEY_CAPACITY_MODE_VALUE = "key_capacity_mode";
    private static final String KEY_CAPACITY_MODE_TIME_VALUE = "key_capacity_mode_time";

    private static int dayModeValue = 1;         //值为1表示日间模式
    private static int nightModeValue = 0;              //值为0表示夜间模式
    private SNBThemeType theme = SNBThemeType.DAY;      //当前模式
    private static ThemeManager instance;

    private ThemeManager() {
        // A missing key falls back to 1, and any stored value other than 0 yields DAY; CAPACITY is
        // never chosen here.
        int modeValue = PreferenceManager.getDefaultSharedPreferences(AppContext.AppContextHolder).getInt(KEY_NIGHT_MODE_VALUE, dayModeValue);
        theme = modeValue == nightModeValue ? SNBThemeType.NIGHT : SNBThemeType.DAY;
    }

    public static ThemeManager getInstance() {
        if (instance == null) {
            instance = new ThemeManager();
        }
        return instance;
    }

    /**
     * Changes only the in-memory theme and writes nothing to preferences, so the next process
     * starts again from the stored night-mode value.
     */
    public void setTheme(SNBThemeType themeType) {
        this.theme = themeType;
    }

    public SNBThemeType getTheme() {
        return this.theme;
    }

    @Deprecated
    public boolean isNightModeLegacy(Context context) {
        return theme == SNBThemeType.NIGHT;
    }

    public boolean isNightMode() {
        return theme == SNBThemeType.NIGHT;
    }

    public static void toggleNightMode(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int modeValue = prefs.getInt(KEY_NIGHT_MODE_VALUE, dayModeValue);
        // Flips between 0 and 1; any other stored value counts as day and becomes 0 (night).
        int nextModeValue = modeValue == nightModeValue ? dayModeValue : nightModeValue;
        prefs.edit().putInt(KEY_NIGHT_MODE_VALUE, nextModeValue).apply();
        // The singleton is updated before the event is posted, so a handler that reads getTheme
        // sees the new mode.
        getInstance().setTheme(nextModeValue == nightModeValue ? SNBThemeType.NIGHT : SNBThemeType.DAY);
        MessageBus.INSTANCE.post(new ThemeChangedEvent());
    }

    public boolean isCapacityMode(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_CAPACITY_MODE_VALUE, false);
    }

    /**
     * 保存容量模式的开关状态
     *
     * @param capacityOpened    容量模式的开关状态
     */
    public void setCapacityMode(Context context, boolean capacityOpened) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(KEY_CAPACITY_MODE_VALUE, capacityOpened).apply();
    }

    public void setCapacityModeTime(Context context, String time) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(KEY_CAPACITY_MODE_TIME_VALUE, time).apply();
    }

    public String getCapacityModeTime(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_CAPACITY_MODE_TIME_VALUE, "20:00-7:00");
    }

    /**
     * 是否在容量模式的时间范围内
     * 1.容量模式开关没开 false
     * 2.容量模式的时段为空 false
     * 3.不在时段范围内 false
     */
    public boolean isInCapacityTimeRange(Context context) {
        boolean isCapacity = this.isCapacityMode(context);
        if (!isCapacity) {
            return false;
        }
        // With nothing saved this is "20:00-7:00", which splits into "20:00" and "7:00".
        String timeString = this.getCapacityModeTime(context);
        if (TextUtils.isEmpty(timeString)) {
            return false;
        }
        // Only exactly two parts reach TimeRangeUtils; "20:00" alone or "1-2-3" return false.
        String[] timeArray = timeString.split("-");
        if (timeArray != null && timeArray.length == 2) {
            return TimeRangeUtils.isInTimeRange(timeArray[0], timeArray[1]);
        }
        return false;
    }

    public SNBThemeType getCurrentTheme(Context context) {
        // The capacity switch takes precedence over night mode and is checked on its own, without
        // the time window that isInCapacityTimeRange applies.
        if (isCapacityMode(context)) {
            return SNBThemeType.CAPACITY;
        } else if (isNightModeLegacy(context)) {
            return SNBThemeType.NIGHT;
        } else {
            return SNBThemeType.DAY;
        }
    }
}
