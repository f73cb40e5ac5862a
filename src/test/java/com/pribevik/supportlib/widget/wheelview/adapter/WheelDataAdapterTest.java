/*
 * Lays out a WheelView under Robolectric with a WheelDataAdapter holding three bank names, and
 * checks the lines the wheel builds from it. A second test checks that the adapter's getView
 * refills a view it is handed instead of making another. Items go straight into the adapter's
 * mList before setAdapter, so the wheel sees all of them at its first layout.
 */
package com.pribevik.supportlib.widget.wheelview.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.pribevik.supportlib.widget.wheelview.common.WheelColors;
import com.pribevik.supportlib.widget.wheelview.common.WheelData;
import com.pribevik.supportlib.widget.wheelview.widget.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WheelDataAdapterTest {

    @Test
    public void aWheelShowsOneCentredLinePerItem() {
        WheelView wheel = new WheelView(RuntimeEnvironment.getApplication(), null);
        WheelDataAdapter adapter = new WheelDataAdapter();
        adapter.mList.add(new WheelData("工商银行"));
        adapter.mList.add(new WheelData("农业银行"));
        adapter.mList.add(new WheelData("中国银行"));
        wheel.setAdapter(adapter);

        // An exact 480 x 800 measure and layout are needed because the lines are only created and
        // placed during layout. The width assert below also expects each line to span the wheel's
        // full width.
        wheel.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        wheel.layout(0, 0, 480, 800);

        // One child per item, in adapter order.
        assertEquals(3, wheel.getChildCount());
        TextView second = (TextView) wheel.getChildAt(1);
        assertEquals("农业银行", second.getText().toString());
        // Each line uses WheelColors.textColor.
        assertEquals(WheelColors.textColor, second.getCurrentTextColor());
        assertEquals(480, second.getWidth());
        // The first line ends at or above the second's top, so the lines stack downward without
        // overlapping.
        assertTrue(wheel.getChildAt(0).getBottom() <= second.getTop());
    }

    @Test
    public void aCachedLineIsReusedForAnotherItem() {
        WheelDataAdapter adapter = new WheelDataAdapter();
        adapter.mList.add(new WheelData("09:30"));
        adapter.mList.add(new WheelData("10:00"));
        WheelView wheel = new WheelView(RuntimeEnvironment.getApplication(), null);

        // With no convertView the adapter makes a new line. Passing that line back for item 1 must
        // return the same object, now showing item 1's text.
        View first = adapter.getView(0, null, wheel);
        View reused = adapter.getView(1, first, wheel);

        assertSame(first, reused);
        assertEquals("10:00", ((TextView) reused).getText().toString());
    }
}
