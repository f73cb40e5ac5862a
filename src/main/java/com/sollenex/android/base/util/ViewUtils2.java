/*
 * Sets a view's background drawable and ignores a null view; the other three methods all pass
 * straight to setBackground.
 */
package com.sollenex.android.base.util;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Setting a view's background drawable, under the names the screens use.
 */
public final class ViewUtils2 {

    private ViewUtils2() {
    }

    public static void setBackground(View view, Drawable drawable) {
        // A null view is skipped, so callers can pass a view that was not found.
        if (view != null) {
            view.setBackground(drawable);
        }
    }

    public static void setBackgroundCompat(View view, Drawable drawable) {
        setBackground(view, drawable);
    }

    public static void setBackgroundDrawable(View view, Drawable drawable) {
        setBackground(view, drawable);
    }

    public static void setBackgroundColor(View view, Drawable drawable) {
        setBackground(view, drawable);
    }
}
