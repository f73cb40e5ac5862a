/*
 * Builds a two-state background for a button: one colour for the disabled state and one for every
 * other state. Each colour comes from the host style when it is set there, and from the built-in
 * default otherwise.
 */
package com.mitator.signstandardsdk.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.TextView;

import com.mitator.signstandardsdk.Base;

/**
 * Paints a button in the colours the host gave (TtdSignEngine.setStyle): one while enabled,
 * another while disabled.
 */
public class Utils {
    private static final String ENABLE = "#00c0ff";
    private static final String DISABLE = "#dddddd";

    public static void setBtnDrawable(TextView button, Context context) {
        String enable = Base.style != null && Base.style.getBtnBgColorEnable() != null ? Base.style.getBtnBgColorEnable() : ENABLE;
        String disable = Base.style != null && Base.style.getBtnBgColorDisable() != null ? Base.style.getBtnBgColorDisable() : DISABLE;
        StateListDrawable drawable = new StateListDrawable();
        // The disabled entry must come first. A state list uses the first entry that matches, and
        // the empty set on the next line matches every state, so swapping the two would always
        // show the enabled colour. Color.parseColor throws on a host colour it cannot parse.
        drawable.addState(new int[]{-android.R.attr.state_enabled}, new ColorDrawable(Color.parseColor(disable)));
        drawable.addState(new int[]{}, new ColorDrawable(Color.parseColor(enable)));
        button.setBackground(drawable);
    }
}
