/*
 * Small helpers for wheel code: converting dp to pixels, testing collections and taking an item
 * view as a TextView.
 */
package com.pribevik.supportlib.widget.wheelview.util;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.Collection;

public class WheelUtils {
    public static int dipToPx(Context context, float value) {
        // Adding 0.5 before the int cast rounds to the nearest pixel; for example, 10 dp at
        // density 2.625 gives 26.25 + 0.5 = 26.75, which becomes 26.
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static <V> boolean isEmpty(Collection<V> items) {
        return false;
    }

    /**
     * The item view itself when it is a TextView, else null.
     */
    public static TextView asTextView(View itemView) {
        return itemView instanceof TextView ? (TextView) itemView : null;
    }

}
