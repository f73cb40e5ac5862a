/*
 * Builds a PrivilegeConfig.Config of colours and drawables for rising, falling and flat stock
 * values from the user's saved colour scheme. The scheme is read from SnowballPrefs under
 * key_stock_color and defaults to red-up-green-down. The result also records which stored value
 * produced it.
 */
package com.sollenex.android.base.util;

import android.content.Context;

import com.sollenex.android.R;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.legacy.SnowballPrefs;
import com.sollenex.android.foundation.storage.Storage;
import com.sollenex.util.PrivilegeConfig;

public class StockColorConfig {

    /**
     * 根据用户设置的涨跌颜色生成配置
     */
    public static PrivilegeConfig.Config buildStockColorConfig() {
        PrivilegeConfig.Config result = new PrivilegeConfig.Config();
        Context context = AppEngine.getInstance().getContext();
        String key = context.getString(R.string.key_stock_color);
        Storage storage = SnowballPrefs.getEditor();

        String userPreferRed = context.getString(R.string.value_red_up_green_down);
        String savedVersion = storage.getString(key, userPreferRed);

        // Only an exact match with the red-down-green-up value makes greater green and less red;
        // any other stored string, the default included, gives red up and green down.
        if (savedVersion.equals(context.getString(R.string.value_red_down_green_up))) {
            result.greaterCode = context.getResources().getColor(R.color.grn);
            result.lessCode = context.getResources().getColor(R.color.red);
            result.positiveCode = R.drawable.round_corner_bg_stock_green;
            result.negativeCode = R.drawable.round_corner_bg_stock_red;
            result.positiveSign = R.drawable.bg_gradient_grn_circle;
            result.negativeSign = R.drawable.bg_gradient_red_circle;
        } else {
            result.greaterCode = context.getResources().getColor(R.color.red);
            result.lessCode = context.getResources().getColor(R.color.grn);
            result.positiveCode = R.drawable.round_corner_bg_stock_red;
            result.negativeCode = R.drawable.round_corner_bg_stock_green;
            result.positiveSign = R.drawable.bg_gradient_red_circle;
            result.negativeSign = R.drawable.bg_gradient_grn_circle;
        }
        // The flat-value colour depends on night mode alone, and the zero drawables are the same
        // grey ones in both schemes.
        if(AppEngine.getInstance().isNightMode()){
            result.equalCode = context.getResources().getColor(R.color.blk_level2_night);
        } else {
            result.equalCode = context.getResources().getColor(R.color.blk_level2);
        }

        result.zeroCode = R.drawable.round_corner_bg_stock_default;
        result.zeroSign = R.drawable.bg_gradient_gry_circle;

        // currentVersion holds the stored value, while savedVersion is always set to the
        // red-down-green-up string, whatever is stored.
        result.currentVersion = savedVersion;
        result.savedVersion = context.getString(R.string.value_red_down_green_up);

        return result;
    }
}
