package com.sollenex.android.commonui.theme2;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

/**
 * Drawables and colours by resource id, on every API level.
 */
public class DrawableUtil {

    public static Drawable getDrawable(Resources resources, int resId) {
        return ResourcesCompat.getDrawable(resources, resId, null);
    }

    /** The sort arrow of a column header; the id names the arrow of the sort state. */
    public static Drawable getSortIcon(Resources resources, int resId) {
        Drawable icon = getDrawable(resources, resId);
        if (icon != null) {
            icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
        }
        return icon;
    }

    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    public static void setBackground(View view, Drawable background) {
        view.setBackground(background);
    }
}
