/*
 * Checks which nested scrolling child a SNBBottomSheetBehavior follows, reading
 * BottomSheetBehavior's private nestedScrollingChildRef through reflection after each layout pass.
 * The sheet holds two SNBNestedScrollViews, and with no binding the first is followed. After the
 * second is bound with setBottomSheetBehavior and the tree is laid out again, the second is
 * followed. After the second reports onPageInvisible and a new layout is forced, the first is
 * followed again.
 */
package com.sollenex.community.bottomSheet;

import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SNBBottomSheetBehaviorTest {

    /**
     * The field holds a raw WeakReference, so the cast to WeakReference<View> is unchecked.
     */
    @SuppressWarnings("unchecked")
    private static View followed(BottomSheetBehavior<?> behavior) throws Exception {
        // The lookup is by field name, so a library that renames the field makes this throw
        // NoSuchFieldException instead of returning a value.
        Field f = BottomSheetBehavior.class.getDeclaredField("nestedScrollingChildRef");
        f.setAccessible(true);
        WeakReference<View> ref = (WeakReference<View>) f.get(behavior);
        // Returns null both when the field was never set and when its referent has been collected.
        return ref == null ? null : ref.get();
    }

    /**
     * An exact 480×800 measure and layout, enough for the two 400-pixel-tall children stacked in
     * the sheet.
     */
    private static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    @Test
    public void theSheetDragsWithThePageOnScreenAndFallsBackWhenItLeaves() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CoordinatorLayout root = new CoordinatorLayout(activity);
        LinearLayout sheet = new LinearLayout(activity);
        SNBNestedScrollView first = new SNBNestedScrollView(activity);
        SNBNestedScrollView second = new SNBNestedScrollView(activity);
        sheet.addView(first, new LinearLayout.LayoutParams(480, 400));
        sheet.addView(second, new LinearLayout.LayoutParams(480, 400));
        CoordinatorLayout.LayoutParams lp = new CoordinatorLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.setBehavior(new SNBBottomSheetBehavior<View>());
        root.addView(sheet, lp);
        activity.setContentView(root);

        // from() returns the behavior set on the sheet's CoordinatorLayout.LayoutParams above.
        SNBBottomSheetBehavior<View> behavior = SNBBottomSheetBehavior.from((View) sheet);
        layout(root);
        // With neither view bound, the first nested scrolling view in the sheet is followed.
        assertSame(first, followed(behavior));

        second.setBottomSheetBehavior(behavior);
        layout(root);
        assertSame(second, followed(behavior));

        second.onPageInvisible();
        // requestLayout marks the tree dirty, so the next measure and layout really run again and
        // the behavior picks its child anew.
        root.requestLayout();
        layout(root);
        assertSame(first, followed(behavior));
    }
}
