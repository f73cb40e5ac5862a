/*
 * Holds one typeface in a shared static field and applies it to text views and paints; until
 * setTypeface receives a non-null value, the apply methods leave their targets unchanged.
 */
package com.sollenex.android.stockchart.util;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.widget.TextView;

public class TypefaceUtil {

    public static Typeface typeface;

    public static void setTypeface(Typeface tface) {

        typeface = tface;
    }

    public static Typeface getTypeface() {

        return typeface;
    }

    public static void applyToTextView(TextView tv) {

        if (typeface != null) {

            tv.setTypeface(typeface);
        }
    }

    public static void applyToPaint(Paint pt) {

        if (typeface != null) {

            pt.setTypeface(typeface);
        }
    }

}
