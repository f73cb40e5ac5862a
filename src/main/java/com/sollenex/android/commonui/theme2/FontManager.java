/*
 * Sets bold, medium or regular typefaces on TextViews. Each font file is loaded from the
 * application's assets on first use and kept in a static field, so later calls reuse the same
 * Typeface instead of reading the file again.
 */
package com.sollenex.android.commonui.theme2;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

public class FontManager {

    /**
     * These are public and stay null until the matching apply or get method first loads them, and
     * they stay cached afterwards unless some caller reassigns them.
     */
    public static Typeface regularTypeface;

    public static Typeface boldTypeface;

    public static Typeface mediumTypeface;

    public static void applyBoldFont(Context context, TextView textview) {
        if (boldTypeface == null) {
            boldTypeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/DIN-Bold.otf");
        }
        textview.setTypeface(boldTypeface);
    }

    public static void applyMediumFont(Context context, TextView textview) {
        if (mediumTypeface == null) {
            mediumTypeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/DIN-Medium.otf");
        }
        textview.setTypeface(mediumTypeface);
    }


    public static void applyRegularFont(Context context, TextView textview) {
        if (regularTypeface == null) {
            regularTypeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/DIN-Regular.otf");
        }
        textview.setTypeface(regularTypeface);
    }

    /**
     * Shares the mediumTypeface cache with applyMediumFont, so whichever of the two runs first
     * loads the file and the other reuses it.
     */
    public static Typeface getMediumTypeface(Context context) {
        if (mediumTypeface == null) {
            mediumTypeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/DIN-Medium.otf");
        }
        return mediumTypeface;
    }

}
