/*
 * Lays out a SnowBallTextView holding one HTML link at 400x400 and finds the single
 * URLSpanNoUnderline the text becomes. It then feeds touch events at a point just inside the text
 * padding, so they land on the link. A down press must highlight the span, and either a cancel or
 * a lift far to the side must clear it.
 */
package com.sollenex.android.common.widget;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.SystemClock;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.sollenex.android.base.util.SNBHtmlUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SnowBallTextViewTest {

    @Test
    public void linkHighlightsWhilePressedAndClearsOnCancel() {
        SnowBallTextView view = new SnowBallTextView(RuntimeEnvironment.getApplication());
        // The view turns the anchor markup into a span with no underline, which is looked up below
        // by its class.
        view.setText("<a href=\"https://example.org/x\">link</a>");
        int spec = View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY);
        view.measure(spec, spec);
        // Layout gives the view a text layout, which maps touch coordinates to a character.
        view.layout(0, 0, 400, 400);

        SNBHtmlUtil.URLSpanNoUnderline[] spans = ((Spanned) view.getText())
                .getSpans(0, view.getText().length(), SNBHtmlUtil.URLSpanNoUnderline.class);
        assertTrue(spans.length == 1);

        long t = SystemClock.uptimeMillis();
        // One pixel inside the total padding lands on the first glyph of "link" at the top left.
        float x = view.getTotalPaddingLeft() + 1, y = view.getTotalPaddingTop() + 1;
        // A down press on the link returns true, so the view takes the gesture.
        assertTrue(view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0)));
        assertTrue(spans[0].isHighlight());

        // A cancel at the same point still clears the highlight.
        view.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_CANCEL, x, y, 0));
        assertFalse(spans[0].isHighlight());
    }

    @Test
    public void liftingOffTheLinkClearsItsHighlight() {
        SnowBallTextView view = new SnowBallTextView(RuntimeEnvironment.getApplication());
        view.setText("<a href=\"https://example.org/x\">link</a>");
        int spec = View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY);
        view.measure(spec, spec);
        view.layout(0, 0, 400, 400);

        SNBHtmlUtil.URLSpanNoUnderline[] spans = ((Spanned) view.getText())
                .getSpans(0, view.getText().length(), SNBHtmlUtil.URLSpanNoUnderline.class);
        long t = SystemClock.uptimeMillis();
        float x = view.getTotalPaddingLeft() + 1, y = view.getTotalPaddingTop() + 1;
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        assertTrue(spans[0].isHighlight());

        // x = 390 lies far right of the four-character word on a 400 px line, so the lift happens
        // off the link.
        view.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 390, y, 0));
        assertFalse(spans[0].isHighlight());
    }
}
