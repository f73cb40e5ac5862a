/*
 * Supplies the stock module's theme style, using the inherited themeColors lookup when it has an
 * entry for the current app theme and a built-in night or default style otherwise; one shared
 * instance is created lazily on first request.
 */
package com.sollenex.android.stockmodule;

import com.sollenex.android.commonui.theme.SNBThemeType;
import com.sollenex.android.commonui.theme.ThemeManager;
import com.sollenex.stock.StockThemeManager;

public class StockThemeProvider extends StockThemeManager{

    private static StockThemeProvider providerInstance;

    private StockThemeProvider(){
        super();
    }

    public static StockThemeProvider getProvider(){
        if(providerInstance == null){
            providerInstance = new StockThemeProvider();
        }
        return providerInstance;
    }

    @Override
    public int getThemeColor() {
        SNBThemeType snbThemeType = ThemeManager.getInstance().getTheme();
        if (!themeColors.containsKey(snbThemeType)){
            return getDefaultThemeColor(snbThemeType);
        }
        return themeColors.get(snbThemeType);
    }

    /**
     * Every theme other than NIGHT, light ones included, falls back to the default stock style.
     */
    private int getDefaultThemeColor(SNBThemeType type) {
        if(type == SNBThemeType.NIGHT){
            return R.style.SNB_Stock_Theme_Night;
        }else {
            return R.style.SNB_Stock_Theme;
        }
    }
}
