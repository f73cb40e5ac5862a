/*
 * Lays out a StatusCardHeaderView at 480 px wide to check its geometry, and binds a status with no
 * user to check the name text. The first test measures and lays out the header directly. It then
 * uses place to get each view's position relative to the header, summing offsets through nested
 * layouts so that views in different sub-layouts can be compared.
 */
package com.sollenex.android.community.timeline.view.status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.community.model.Status;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StatusCardHeaderViewTest {

    @Test
    public void headIsOneRowWithTheNameOverTheTimeBesideTheAvatar() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.SNB_Theme); // the community screens' theme
        StatusCardHeaderView head = new StatusCardHeaderView(activity);
        // The width is fixed at exactly 480 px and the height is unspecified, so the header
        // measures to the height its content needs; the layout call below then uses that height.
        head.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        head.layout(0, 0, 480, head.getMeasuredHeight());

        View avatar = head.findViewById(R.id.profileImage);
        View name = head.findViewById(R.id.userName);
        View time = head.findViewById(R.id.created_at);
        // Positions are relative to head rather than to each view's direct parent.
        int[] a = place(avatar, head), n = place(name, head), t = place(time, head);
        View nameAndTime = head.findViewById(R.id.name_layout);
        // Converts 12 dp to pixels as the allowance for paddings in the height check: at density
        // 1.0 it is 12 px, at 2.0 it is 24 px.
        float padding = 12 * activity.getResources().getDisplayMetrics().density;
        // the head is as tall as its tallest member and its paddings: nothing stands under the row
        assertTrue("head height " + head.getHeight(),
                head.getHeight() <= Math.max(avatar.getHeight(), nameAndTime.getHeight()) + padding);
        // The name's left edge must lie at or past the avatar's right edge.
        assertTrue("name right of the avatar", n[0] >= a[0] + avatar.getWidth());
        // The time's top must lie at or below the name's bottom.
        assertTrue("time under the name", t[1] >= n[1] + name.getHeight());
    }

    @Test
    public void aStatusWithoutAUserBindsWithAnEmptyName() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.SNB_Theme);
        StatusCardHeaderView head = new StatusCardHeaderView(activity);
        Status status = new Status();
        // Only the creation date is set; with no user, binding must leave the name as empty text.
        status.setCreatedAt(new Date());
        head.bindStatus(status, 0);
        assertEquals("", ((TextView) head.findViewById(R.id.userName)).getText().toString());
    }

    /** x and y of view inside head */
    private static int[] place(View view, View head) {
        int[] xy = new int[2];
        // Walks up from view through its parents, adding each left and top, until it reaches head;
        // view must be a descendant of head, because the loop stops only there.
        for (View v = view; v != head; v = (View) v.getParent()) {
            xy[0] += v.getLeft();
            xy[1] += v.getTop();
        }
        return xy;
    }
}
