/*
 * Reports whether the stored stock color preference equals the red-up-green-down value; that same
 * value is the default when nothing is stored, so an unset preference yields true.
 */
package com.sollenex.android.base.util;

import com.rensara.framework.AppContext;
import com.sollenex.android.R;
import com.sollenex.android.base.legacy.SnowballPrefs;

public class ColorStyleUtil {

    public static boolean isRedUpGreenDown() {
        String key = AppContext.AppContextHolder
                .getString(R.string.key_stock_color);
        String value = SnowballPrefs.getInstance().getString(key,
                AppContext.AppContextHolder.getString(R.string.value_red_up_green_down));
        return value.equals(AppContext.AppContextHolder
                .getString(R.string.value_red_up_green_down));
    }
}
