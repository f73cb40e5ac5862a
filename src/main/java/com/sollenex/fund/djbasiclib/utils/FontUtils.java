/*
 * Loads the DIN regular, medium and bold font files from assets once each and keeps them in static
 * fields, applying them to TextViews and EditTexts or returning them as Typefaces.
 * highlightNumbers and highlightSubstring build a SpannableString where one run of text uses the
 * medium typeface. The remaining methods read width and vertical metrics from a Paint.
 */
package com.sollenex.fund.djbasiclib.utils;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.text.style.StyleSpan;
import android.widget.EditText;
import android.widget.TextView;

public class FontUtils {
    /**
     * Filled lazily by the apply and get methods; once set, later calls skip the asset read
     * whatever Context they pass.
     */
    public static Typeface regularTypeface;
    public static Typeface boldTypeface;
    public static Typeface mediumTypeface;

    public static void applyBoldFont(Context context, TextView textView) {
        if (boldTypeface == null) {
            boldTypeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/DIN-Bold.otf");
        }
        textView.setTypeface(boldTypeface);
    }

    public static void applyMediumFont(Context context, TextView textView) {
        if (mediumTypeface == null) {
            mediumTypeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/DIN-Medium.otf");
        }
        textView.setTypeface(mediumTypeface);
    }

    public static void applyRegularFont(Context context, TextView textView) {
        if (regularTypeface == null) {
            regularTypeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/DIN-Regular.otf");
        }
        textView.setTypeface(regularTypeface);
    }

    public static Typeface getMediumTypeface(Context context) {
        if (mediumTypeface == null)
            mediumTypeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/DIN-Medium.otf");
        return mediumTypeface;
    }

    public static Typeface getRegularTypeface(Context context) {
        if (regularTypeface == null)
            regularTypeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/DIN-Regular.otf");
        return regularTypeface;
    }

    public static void applyMediumFontToEditText(Context context, EditText editText) {
        if (mediumTypeface == null) {
            mediumTypeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/DIN-Medium.otf");
        }
        editText.setTypeface(mediumTypeface);
    }

    /**
     * Joins every ASCII digit in itemName in order and styles that string only where it appears
     * contiguously. For "Fund A 12 plan", "12" is found at index 7 and drawn in the medium font.
     * For "1 and 2" the joined "12" never appears, so the text comes back unstyled.
     */
    public static SpannableString highlightNumbers(Context context, String itemName) {
        char[] chars = itemName.toCharArray();
        StringBuilder builder = new StringBuilder();
        for (char cchar : chars) {
            if (cchar <= '9' && cchar >= '0') {
                builder.append(cchar);
            }
        }
        // Text with no digits returns plain without loading the font.
        if (NumberFormatUtils.isBlankSequence(builder)) {
            return new SpannableString(itemName);
        }
        String numberPart = builder.toString();
        SpannableString spanned = highlightSubstring(context, itemName, numberPart);
        return spanned;
    }

    public static SpannableString highlightSubstring(Context context, String text, String substring) {
        SpannableString ss = new SpannableString(text);
        // Only the first occurrence is styled.
        int index = text.indexOf(substring);
        // An empty substring gives index 0 and end 0, which the check below also rejects.
        int end = index + substring.length();
        // No match (−1) leaves the text unstyled.
        if (index >= 0 && end > index) {
            final Typeface medium = FontUtils.getMediumTypeface(context.getApplicationContext());
            // Setting the typeface in both the measure state and the draw state keeps the laid-out
            // width equal to what is drawn.
            MetricAffectingSpan span = new MetricAffectingSpan() {
                @Override
                public void updateMeasureState(TextPaint paint) {
                    paint.setTypeface(medium);
                }

                @Override
                public void updateDrawState(TextPaint paint) {
                    paint.setTypeface(medium);
                }
            };
            // INCLUSIVE_EXCLUSIVE means text inserted at the span's start takes the medium font,
            // while text inserted at its end does not.
            ss.setSpan(span, index, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return ss;
    }

    public static float measureTextWidth(Paint paint, String message) {
        float textWidth = paint.measureText(message);
        return textWidth;
    }

    public static float getTextHeight(Paint paint) {
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // Ascent is negative, so descent - ascent is the full glyph height: ascent -30 and descent
        // 8 give 38.
        return fontMetrics.descent - fontMetrics.ascent;
    }

    public static float getTextLeading(Paint textPaint) {
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // Adds leading to the magnitude of ascent, with descent not included: leading 2 and ascent
        // -30 give 32.
        return fontMetrics.leading -fontMetrics.ascent;
    }
}
