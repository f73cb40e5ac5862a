/*
 * Fixed colors shared by the wheel widgets, each parsed once from its hex string when the class
 * loads.
 */
package com.pribevik.supportlib.widget.wheelview.common;

import android.graphics.Color;

public class WheelColors {

    public static final int dividerColor = Color.parseColor("#dddddd");
    public static final int selectedColor = Color.parseColor("#83cde6");
    public static final int overlayColor = Color.parseColor("#f0cfcfcf");
    public static final int borderColor = Color.parseColor("#b5b5b5");
    public static final int textColor = Color.parseColor("#666666");
    /**
     * The highlight reuses the selected color, so the two always match.
     */
    public static final int highlightColor = WheelColors.selectedColor;
}
