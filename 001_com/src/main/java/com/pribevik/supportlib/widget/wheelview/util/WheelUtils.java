package com.pribevik.supportlib.widget.wheelview.util;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.Collection;

/**
 * Static helpers shared by the wheel widgets; holds no state.
 */
public class WheelUtils {
    public static int dipToPx(Context context, float value) {
        return 0;
    }

    public static <V> boolean isEmpty(Collection<V> items) {
        return false;
    }

    public static TextView asTextView(View itemView) {
        return null;
    }

}
