/*
 * Builds one row of CubeCardAdapter for a single hk cube and checks its title, gain, gain label,
 * market and owner. It then switches the gain type and rebinds the same row. Items and gain type
 * are set before getView is called.
 */
package com.sollenex.android.cube.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.community.model.User;
import com.sollenex.android.cube.model.Cube;
import com.sollenex.android.cube.model.CubeCalGainType;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CubeCardAdapterTest {

    @Test
    public void aCardShowsTheChosenGainWithItsLabelAndTheMarketOfTheCube() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.SNB_Theme);
        User owner = new User();
        owner.setScreenName("owner");
        Cube cube = new Cube();
        cube.setId(9L);
        cube.setSymbol("ZH100");
        cube.setName("Value");
        cube.setMarket("hk");
        cube.setOwner(owner);
        // Daily gain 1.5 and total gain 42.25 differ, so the row shows which one the gain type
        // picks.
        cube.setDailyGain(1.5);
        cube.setTotalGain(42.25);
        ArrayList<Cube> cubes = new ArrayList<>();
        cubes.add(cube);

        CubeCardAdapter adapter = new CubeCardAdapter(activity);
        adapter.setItems(cubes);
        adapter.setGainType(CubeCalGainType.DAILY);
        // A null convertView makes the adapter create the row, with a FrameLayout as its parent.
        View row = adapter.getView(0, null, new FrameLayout(activity));

        assertEquals("Value", text(row, R.id.title));
        // 1.5 is shown with two decimals, as 1.50.
        assertEquals("1.50", text(row, R.id.row_value));
        assertEquals(activity.getString(R.string.cube_daily_change_percent), text(row, R.id.row_value_label));
        // The market code hk is shown as the label 港股.
        assertEquals("港股", text(row, R.id.text_market));
        assertEquals("owner", text(row, R.id.owner_name));

        adapter.setGainType(CubeCalGainType.TOTAL);
        // The earlier row is passed back as convertView, so the reused row must pick up the new
        // gain type: 42.25 and the total label.
        row = adapter.getView(0, row, new FrameLayout(activity));
        assertEquals("42.25", text(row, R.id.row_value));
        assertEquals(activity.getString(R.string.cube_total_change_percent), text(row, R.id.row_value_label));
    }

    /**
     * Returns the text of the TextView with the given id inside the row.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
