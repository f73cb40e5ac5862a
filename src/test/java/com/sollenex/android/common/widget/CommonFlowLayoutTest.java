/*
 * Exercises CommonFlowLayout's wrapping and line limit. Six 150x40 children are measured in an
 * exact 400 px width, so they wrap two to a line. With a limit of 2 lines the height is 80 and the
 * listener reports true. Raising the limit to 6 gives 120, and removing four children leaves one
 * line, so the listener reports false.
 */
package com.sollenex.android.common.widget;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommonFlowLayoutTest {

    @Test
    public void wrapsChildrenAndShowsAtMostMaxLinesTellingWhetherMoreAreNeeded() {
        CommonFlowLayout layout = new CommonFlowLayout(RuntimeEnvironment.getApplication());
        List<Boolean> expandable = new ArrayList<>();
        // Values are appended in order, so the checks see the whole sequence the listener
        // reported.
        layout.setOnExpandableChangedListener(expandable::add);
        layout.setMaxLines(2);
        // six 150x40 chips in 400 px: two a line, three lines
        for (int i = 0; i < 6; i++) {
            layout.addView(new View(layout.getContext()), new ViewGroup.MarginLayoutParams(150, 40));
        }

        measure(layout);
        // Two of the three lines fit the limit: 2 × 40 = 80.
        assertEquals(80, layout.getMeasuredHeight());
        layout.layout(0, 0, 400, 80);
        // The second child starts right after the first: 0 + 150.
        assertEquals(150, layout.getChildAt(1).getLeft());
        assertEquals(40, layout.getChildAt(2).getTop());
        // The fifth child sits on the third, hidden line and is laid out with zero width.
        assertEquals(0, layout.getChildAt(4).getWidth());
        assertEquals(List.of(true), expandable);

        layout.setMaxLines(6);
        measure(layout);
        // All three lines now show: 3 × 40 = 120.
        assertEquals(120, layout.getMeasuredHeight());

        // removeViews(2, 4) drops children 2 to 5, and the two that remain fit on one line.
        layout.removeViews(2, 4);
        measure(layout);
        assertEquals(List.of(true, false), expandable);
    }

    /**
     * The width is exactly 400, and the height is unspecified so the layout picks its own.
     */
    private static void measure(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    }
}
