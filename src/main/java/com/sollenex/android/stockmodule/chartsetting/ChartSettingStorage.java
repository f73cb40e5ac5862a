/*
 * Persists chart settings in a BaseStorage file, with static helpers that each build a fresh
 * ChartSettingStorage from the context captured at class load and do one typed put or get on it.
 * Named setters and getters tie the five setting keys to their value types: JSON strings for the
 * three indicator lists, an int for the candle style and a boolean for the qk flag. putSetting
 * sends an untyped value to the matching typed put, and checkName reports whether a key belongs to
 * this set. No instance state is shared between calls, because getEditor never reuses an instance.
 */
package com.sollenex.android.stockmodule.chartsetting;

import android.content.Context;

import com.rensara.framework.AppContext;
import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.foundation.storage.BaseStorage;
import com.sollenex.android.foundation.storage.Storage;

import java.util.ArrayList;
import java.util.List;

public class ChartSettingStorage extends BaseStorage {

    private static final String KEY_PRIMARY_CHART_SETTING = "key_primary_chart_setting";
    private static final String KEY_SECONDARY_CHART_SETTING = "key_secondary_chart_setting";
    private static final String KEY_TIME_SHARING_CHART_SETTING = "key_time_sharing_chart_setting";
    private static final String KEY_KLINE_STYLE = "key_setting_kline_style";
    private static final String KEY_KLINE_QK = "key_setting_kline_qk";

    /**
     * Registry of the keys this storage owns, filled once in the static block. checkName answers
     * only from this list, so a new key must be added here as well as declared above.
     */
    private static final List<String> settingKeys = new ArrayList<String>();
    /**
     * Holds whatever AppContext.context was when this class was first used. Later changes to that
     * field are not seen by getEditor.
     */
    private static final Context appContext;
    static {
        settingKeys.add(KEY_SECONDARY_CHART_SETTING);
        settingKeys.add(KEY_TIME_SHARING_CHART_SETTING);
        settingKeys.add(KEY_KLINE_STYLE);
        settingKeys.add(KEY_KLINE_QK);
        settingKeys.add(KEY_PRIMARY_CHART_SETTING);
        appContext = AppContext.context;
    }

    /**
     * 判断传递进来的key是否存在于settingKeys中，已存在返回true
     */
    public static boolean checkName(String keyName) {
        return settingKeys.contains(keyName);
    }

    /**
     * 根据不同数据类型存储缓存
     */
    public static void putSetting(String key, Object object) {
        // The K-line style key is always stored as an int, whatever the object's type. Its string
        // form is parsed, so "2" and Integer 2 both store 2. A value like "bold", or null (which
        // becomes "null"), throws NumberFormatException, which is logged, and nothing is written.
        if (KEY_KLINE_STYLE.equals(key)) {
            try {
                int i = Integer.parseInt(String.valueOf(object));
                putIntSetting(key, i);
            } catch (NumberFormatException e) {
                LogManager.INSTANCE.error(e);
            }
        } else if (object instanceof String) {
            putStringSetting(key, (String) object);
        } else if (object instanceof Integer) {
            // Integer, Long, Float and Boolean go through String.valueOf and back through the
            // matching parse, which gives the same value back. Any other type, including null for
            // keys other than the style key, matches no branch and is dropped without a write or a
            // log.
            int i = Integer.parseInt(String.valueOf(object));
            putIntSetting(key, i);
        } else if (object instanceof Long) {
            long i = Long.parseLong(String.valueOf(object));
            putLongSetting(key, i);
        } else if (object instanceof Float) {
            float i = Float.parseFloat(String.valueOf(object));
            putFloatSetting(key, i);
        } else if (object instanceof Boolean) {
            boolean i = Boolean.parseBoolean(String.valueOf(object));
            putBooleanSetting(key, i);
        }
    }

    protected ChartSettingStorage(Context context) {
        super(context);
    }

    @Override
    public boolean isMmkvEnabled() {
        return "".equals(AppContext.context.getPackageName());
    }

    /**
     * Returns a new instance on every call rather than a cached one. Each helper below therefore
     * does its single put or get on its own short-lived instance.
     */
    public static Storage getEditor() {
        return new ChartSettingStorage(appContext);
    }

    private static void putIntSetting(String key, int value) {
        getEditor().putInt(key, value);
    }

    private static int getIntSetting(String key, int def) {
        return getEditor().getInt(key, def);
    }

    private static void putLongSetting(String key, long value) {
        getEditor().putLong(key, value);
    }

    public static void putStringSetting(String key, String value) {
        getEditor().putString(key, value);
    }

    public static String getStringSetting(String key, String def) {
        return getEditor().getString(key, def);
    }

    public static void putBooleanSetting(String key, boolean value) {
        getEditor().putBoolean(key, value);
    }

    public static boolean getBooleanSetting(String key, boolean def) {
        return getEditor().getBoolean(key, def);
    }

    private static void putFloatSetting(String key, float value) {
        getEditor().putFloat(key, value);
    }

    @Override
    protected String getStorageName() {
        // Name of the file that backs these settings. Changing it leaves values saved under the
        // old name unread.
        return "snowball_chart";
    }

    public static void setPrimaryChartSetting(String json) {
        putStringSetting(KEY_PRIMARY_CHART_SETTING, json);
    }

    /**
     * The argument is the default returned when nothing is stored, not a value to save.
     * IndicatorSettings passes an empty default and treats an empty result as unset.
     */
    public static String getPrimaryChartSetting(String json) {
        return getStringSetting(KEY_PRIMARY_CHART_SETTING, json);
    }

    public static void setSecondaryChartSetting(String json) {
        putStringSetting(KEY_SECONDARY_CHART_SETTING, json);
    }

    public static String getSecondaryChartSetting(String json) {
        return getStringSetting(KEY_SECONDARY_CHART_SETTING, json);
    }

    public static void setTimeSharingChartSetting(String json) {
        putStringSetting(KEY_TIME_SHARING_CHART_SETTING, json);
    }

    public static String getTimeSharingChartSetting(String json) {
        return getStringSetting(KEY_TIME_SHARING_CHART_SETTING, json);
    }

    public static void setKlineStyle(int style) {
        putIntSetting(KEY_KLINE_STYLE, style);
    }

    /**
     * def is returned when no style has been saved; createKlineSetting passes 0.
     */
    public static int getKlineStyle(int def) {
        return getIntSetting(KEY_KLINE_STYLE, def);
    }

    public static void setKlineQk(boolean qk) {
        putBooleanSetting(KEY_KLINE_QK, qk);
    }

    public static boolean getKlineQk(boolean def) {
        return getBooleanSetting(KEY_KLINE_QK, def);
    }

}
