/*
 * Keeps one lazily created instance that maps theme types to style resources and returns the style
 * for the theme ThemeManager currently reports. StockModuleBaseActivity passes that style to
 * setTheme. A type with no registered style falls back to the stock night or day style. The class
 * also holds an IntentCreator that callers set and read.
 */
package com.sollenex.stock;

import android.content.Intent;

import com.sollenex.android.commonui.theme.SNBThemeType;
import com.sollenex.android.commonui.theme.ThemeManager;
import com.sollenex.temp.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Theme controller that provides the theme for stock module pages
 */
public class StockThemeManager {

    private static StockThemeManager instance;
    /**
     * Registered overrides; setting the same type again replaces the earlier style.
     */
    protected Map<SNBThemeType, Integer> themeColors = new HashMap<SNBThemeType, Integer>();
    protected IntentCreator listener = null;

    protected StockThemeManager() {

    }

    /**
     * Created on first call without any locking.
     */
    public static StockThemeManager getInstance() {
        if (instance == null) {
            instance = new StockThemeManager();
        }
        return instance;
    }

    public void setThemeColor(SNBThemeType snbThemeType, int color) {
        themeColors.put(snbThemeType, color);
    }

    public int getThemeColor() {
        SNBThemeType theme = ThemeManager.getInstance().getTheme();
        // The key is checked first because a missing entry would make get return null, and
        // unboxing null throws.
        if (!themeColors.containsKey(theme)) {
            // default common theme
            return getDefaultThemeColor(theme);
        }
        return themeColors.get(theme);
    }

    private int getDefaultThemeColor(SNBThemeType theme) {
        int themeColor = 0;
        if (theme == SNBThemeType.NIGHT) {
            themeColor = R.style.SNB_Temp_Stock_Theme_Night;
        } else {
            themeColor = R.style.SNB_Temp_Stock_Theme;
        }
        return themeColor;
    }

    public IntentCreator getListener() {
        return listener;
    }

    public void setListener(IntentCreator listener) {
        this.listener = listener;
    }

    public interface IntentCreator {
        Intent createIntent();
    }
}
