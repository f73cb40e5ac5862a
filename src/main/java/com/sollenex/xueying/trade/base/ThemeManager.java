/*
 * Maps common-ui theme types to the trade module's style resources and holds a shared trade state
 * controller. A lazily created singleton seeds styles for DAY and NIGHT. getCurrentThemeRes reads
 * the app-wide theme type and looks it up, falling back to resolveTheme for any type without a
 * registered style. The class also keeps a theme listener and forwards locale overrides to
 * AppBaseActivity.
 */
package com.sollenex.xueying.trade.base;

import androidx.annotation.StyleRes;

import com.sollenex.android.commonui.theme.SNBThemeType;
import com.sollenex.temp.classes.AppBaseActivity;
import com.sollenex.xueying.trade.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 交易主题协调
 */

public class ThemeManager {
    /**
     * Created on the first getInstance call and reused afterward.
     */
    private static ThemeManager instance;
    private Map<SNBThemeType, Integer> themeResIds;
    private ThemeListener themeListener;
    /**
     * Stays null until setController is called, so getController can return null.
     */
    private TradeStateProvider controller;

    private ThemeManager() {
        themeResIds = new HashMap<>();
        controller = null;
        init();
    }

    public static ThemeManager getInstance() {
        if (instance == null) {
            instance = new ThemeManager();
        }
        return instance;
    }

    /**
     * Because init is public, calling it again re-registers the default styles and replaces any
     * registerTheme values for DAY and NIGHT.
     */
    public void init() {
        initDefaults();
        registerDefaultThemes();
    }

    private void registerDefaultThemes() {
        registerTheme(SNBThemeType.DAY, R.style.SNB_XYTrade_Theme);
        registerTheme(SNBThemeType.NIGHT, R.style.SNB_XYTrade_Theme_Night);
    }

    /**
     * A later call for the same theme replaces the earlier style.
     */
    public void registerTheme(SNBThemeType theme, @StyleRes int resId) {
        themeResIds.put(theme, resId);
    }

    public int getCurrentThemeRes() {
        SNBThemeType theme = com.sollenex.android.commonui.theme.ThemeManager.getInstance().getTheme();
        // The fallback covers types absent from the map. NIGHT gives the night style, and any
        // other type, for example one added to the common theme enum, gives the day style.
        if (!themeResIds.containsKey(theme)) {
            return resolveTheme(theme);
        }
        return themeResIds.get(theme);
    }

    @StyleRes
    private int resolveTheme(SNBThemeType type) {
        int resId;
        if (type == SNBThemeType.NIGHT) {
            resId = R.style.SNB_XYTrade_Theme_Night;
        } else {
            resId = R.style.SNB_XYTrade_Theme;
        }
        return resId;
    }

    public void setThemeListener(ThemeListener themeListener) {
        this.themeListener = themeListener;
    }

    public void setController(TradeStateProvider controller) {
        this.controller = controller;
    }

    public TradeStateProvider getController() {
        return controller;
    }

    private void initDefaults() {
    }

    public void setLocale(Locale locale) {
        AppBaseActivity.setOverrideLocale(locale);
    }
}
