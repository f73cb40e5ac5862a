package com.sollenex.android.base.util;

import android.content.res.Resources;

/**
 * The name some screens use for DensityUtils.
 */
public class DisplayUtil extends DensityUtils {

    private DisplayUtil() {
    }

    /**
     * The resource a theme attribute points at.
     */
    public static int getAttrResId(int attr, Resources.Theme theme) {
        return getThemeResourceId(attr, theme);
    }

    /**
     * The text with the tip put after it (a status author's name with the admin's spam tip).
     */
    public static String appendTip(String text, String tip) {
        return text + " " + tip;
    }
}
