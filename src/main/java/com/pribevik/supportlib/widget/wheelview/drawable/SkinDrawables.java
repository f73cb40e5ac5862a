/*
 * Builds the background for a wheel from its skin, size, alignment and divider settings. As
 * written it returns null for every input, so callers must be ready to get no drawable.
 */
package com.pribevik.supportlib.widget.wheelview.drawable;

import android.graphics.drawable.Drawable;

import com.pribevik.supportlib.widget.wheelview.widget.WheelView;

public class SkinDrawables {
    public static Drawable createSkinDrawable(WheelView.Skin skin,
                                              int width,
                                              int height,
                                              WheelView.Alignment alignment,
                                              int dividerScale,
                                              int dividerColor) {
        return null;
    }
}
