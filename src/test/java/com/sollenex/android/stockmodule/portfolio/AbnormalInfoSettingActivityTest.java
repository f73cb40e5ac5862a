/*
 * Opens AbnormalInfoSettingActivity and inspects its RecyclerView. One test checks the row count
 * and the first row's name after a manual layout. The other test runs the activity through pause,
 * stop, restart, start and resume, then checks that the count is unchanged.
 */
package com.sollenex.android.stockmodule.portfolio;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sollenex.android.stockmodule.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * A signed-out user's abnormal-movement settings come from the bundled defaults: the notification and
 * red-spot entries go to their own switches, the movement types fill the list.
 */
@RunWith(RobolectricTestRunner.class)
public class AbnormalInfoSettingActivityTest {

    @Test
    public void listsTheDefaultMovementTypes() {
        AbnormalInfoSettingActivity activity = Robolectric.buildActivity(AbnormalInfoSettingActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Gives the list a fixed 480×4000 size and lays it out, so rows are bound and
        // getChildAt(0) has a view to read.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);

        // 17 movement types plus one footer row gives 18.
        assertEquals(17 + 1, list.getAdapter().getItemCount()); // the types and the footer
        assertEquals("涨幅", ((TextView) list.getChildAt(0).findViewById(R.id.item_name)).getText().toString());
    }

    @Test
    public void leavingAndComingBackAddsNoRows() {
        ActivityController<AbnormalInfoSettingActivity> controller = Robolectric.buildActivity(AbnormalInfoSettingActivity.class).setup();
        // A full leave-and-return cycle. If returning re-added the defaults, the count would rise
        // above 18.
        controller.pause().stop().restart().start().resume();

        RecyclerView list = controller.get().findViewById(R.id.recycler_view);
        assertEquals(17 + 1, list.getAdapter().getItemCount());
    }
}
