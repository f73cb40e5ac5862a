/*
 * Lays out single-line AutoResizeTextViews at fixed sizes and reads the text size after each
 * layout. Long text shrinks below the set 40 px but not under the 12 px minimum, and the resize
 * listener gets the final size. Text far too wide stops at the minimum, and short text returns to
 * the set size. A size or minimum changed after layout is fitted again on the next layout.
 */
package com.sollenex.android.commonui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode gives real text measurement, so the width of each string decides the
 * fitting.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AutoResizeTextViewTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Measures exactly and lays out at the same size; sizes are read only after this call, since
     * fitting happens during layout.
     */
    private static void layOut(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    @Test
    public void longTextShrinksToFitButNotBelowTheMinimumAndNewTextStartsFromTheSetSize() {
        AutoResizeTextView view = new AutoResizeTextView(activity);
        view.setSingleLine();
        // Pixel units let the set sizes compare directly with getTextSize, which returns pixels.
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, 40);
        view.setMinTextSize(12);
        float[] resized = new float[1];
        // Only the newest size is kept; it must equal the final size after layout.
        view.setOnResizeListener((textView, oldSize, newSize) -> resized[0] = newSize);

        view.setText("一二三四五六七八九十一二三四五六七八九十");
        // Twenty characters at 40 px are wider than 200 px, so layout shrinks the size.
        layOut(view, 200, 60);
        assertTrue(view.getTextSize() < 40);
        assertTrue(view.getTextSize() >= 12);
        assertEquals(view.getTextSize(), resized[0], 0.01);

        // far too long for the width: it stops at the minimum
        view.setText("一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十");
        // Forty characters in 100 px do not fit even at 12 px, so the size stops at the minimum.
        layOut(view, 100, 60);
        assertEquals(12, view.getTextSize(), 0.01);

        // short text goes back to the size that was set
        view.setText("短");
        // One character fits at 40 px, and fitting starts again from the set size, not from the
        // shrunken 12.
        layOut(view, 200, 60);
        assertEquals(40, view.getTextSize(), 0.01);
    }

    @Test
    public void aLargerSizeOrALowerMinimumSetAfterLayoutIsFittedOnTheNextLayout() {
        AutoResizeTextView view = new AutoResizeTextView(activity);
        view.setSingleLine();
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, 12);
        view.setMinTextSize(12);
        view.setText("一二三四五六七八九十");
        layOut(view, 200, 60);
        // Ten characters at 12 px fit in 200 px, so the size stays at 12.
        assertEquals(12, view.getTextSize(), 0.01);

        // set larger than the width allows: it shrinks again
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, 40);
        // Raising the set size after layout causes a refit on the next layout.
        layOut(view, 200, 60);
        assertTrue(view.getTextSize() < 40);

        // stuck at the minimum, a lower minimum lets it shrink further
        AutoResizeTextView stuck = new AutoResizeTextView(activity);
        stuck.setSingleLine();
        stuck.setTextSize(TypedValue.COMPLEX_UNIT_PX, 40);
        stuck.setMinTextSize(12);
        stuck.setText("一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十");
        layOut(stuck, 200, 60);
        assertEquals(12, stuck.getTextSize(), 0.01);
        // Lowering the minimum lets the next layout go below the old floor of 12.
        stuck.setMinTextSize(6);
        layOut(stuck, 200, 60);
        assertTrue(stuck.getTextSize() < 12);
    }
}
