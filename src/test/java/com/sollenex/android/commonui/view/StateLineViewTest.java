/*
 * Sets a gap of 4 on a StateLineView through its builder, then lays it out at 300x40 before any
 * data is given. It draws the view onto a bitmap canvas of the same size. The test has no
 * assertion, so it passes as long as drawing throws nothing.
 */
package com.sollenex.android.commonui.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A state line with a gap draws before its data arrives. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StateLineViewTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void aLineWithAGapDrawsBeforeItsData() {
        StateLineView view = new StateLineView(activity);
        // Only the gap is set; no data reaches the view before it is drawn.
        StateLineView.StateLineBuilder.forView(view).setGap(4).apply();
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 40);
        // The canvas is backed by a real 300x40 bitmap, the same size as the layout.
        view.draw(new Canvas(Bitmap.createBitmap(300, 40, Bitmap.Config.ARGB_8888)));
    }
}
