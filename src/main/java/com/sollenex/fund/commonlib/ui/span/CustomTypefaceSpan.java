/*
 * Sets a supplied Typeface on the paint for both drawing and measuring, so spanned text uses that
 * font; style bits the paint had before but the new face lacks are imitated with fake bold and a
 * skew.
 */
package com.sollenex.fund.commonlib.ui.span;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

public class CustomTypefaceSpan extends TypefaceSpan {
    private final Typeface typeface;

    public CustomTypefaceSpan(String family,Typeface typeface) {
        super(family);
        this.typeface = typeface;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        applyTypeface(ds,typeface);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        applyTypeface(paint,typeface);
    }

    private static void applyTypeface(Paint paint, Typeface tf) {
        int oldStyle;
        Typeface old = paint.getTypeface();
        if (old == null) {
            oldStyle = 0;
        } else {
            oldStyle = old.getStyle();
        }

        // Bits present before but missing in tf, e.g. old BOLD_ITALIC (3) with tf BOLD (1) gives
        // 2, so only italic is faked; a null old typeface counts as 0 and fakes nothing.
        int fake = oldStyle & ~tf.getStyle();
        if ((fake & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }

        if ((fake & Typeface.ITALIC) != 0) {
            paint.setTextSkewX(-0.25f);
        }

        paint.setTypeface(tf);
    }
}
