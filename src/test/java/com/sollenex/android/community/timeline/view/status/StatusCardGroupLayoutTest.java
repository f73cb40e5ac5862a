/*
 * Binds a single StatusCardGroupLayout twice with cube cards, first with cube JSON and then with
 * empty data. This checks that a reused layout hides the cube view instead of keeping the earlier
 * cube's contents.
 */
package com.sollenex.android.community.timeline.view.status;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.community.model.Status;
import com.sollenex.business.community.model.Card;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StatusCardGroupLayoutTest {

    @Test
    public void aReusedCardWhoseCubeHasNoDataHidesTheEarlierCube() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.SNB_Theme); // the community screens' theme
        // ResourceUtil is initialised with the activity before the layout is created.
        ResourceUtil.init(activity);
        StatusCardGroupLayout group = new StatusCardGroupLayout(activity);
        // The cube view is looked up once, and both bindings are checked on this same view.
        View cube = group.findViewById(R.id.status_card_cube_id);

        group.bindStatus(null, cubeStatus("{\"name\":\"价值组合\",\"symbol\":\"ZH000001\",\"market\":\"cn\"}"), 1, null);
        assertEquals(View.VISIBLE, cube.getVisibility());
        // The name field from the cube JSON appears in the cube view's title.
        assertEquals("价值组合", ((TextView) cube.findViewById(R.id.title)).getText().toString());

        // Empty card data must hide the cube view with GONE.
        group.bindStatus(null, cubeStatus(""), 1, null);
        assertEquals(View.GONE, cube.getVisibility());
    }

    /**
     * Wraps data in a Card of type cube and attaches it to a fresh Status, the shape that
     * bindStatus takes its cube from.
     */
    private static Status cubeStatus(String data) {
        Card card = new Card();
        card.type = "cube";
        card.data = data;
        Status status = new Status();
        status.card = card;
        return status;
    }
}
