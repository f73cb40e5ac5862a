/*
 * Binds a single StatusCardBonus to the same status twice, first as a bonus and then not, to check
 * that the card first shows and names the owner's bonus and then hides.
 */
package com.sollenex.android.community.timeline.view.status;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.community.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StatusCardBonusTest {

    @Test
    public void bonusStatusShowsItsOwnersBonusAndOthersHideTheCard() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(com.sollenex.android.R.style.SNB_Theme); // the community screens' theme
        StatusCardBonus card = new StatusCardBonus(activity);
        Status status = new Status();
        User user = new User();
        user.setScreenName("alice");
        status.setUser(user);

        // A bonus status makes the card visible and fills status_bonus_name with the screen name
        // followed by a fixed suffix, so alice gives alice的红包.
        status.setIsBonus(true);
        card.bindStatus(status, activity);
        assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals("alice的红包", ((TextView) card.findViewById(R.id.status_bonus_name)).getText().toString());

        // Rebinding the same card instance to a non-bonus status must hide it with GONE, so a
        // reused card does not keep showing the earlier bonus.
        status.setIsBonus(false);
        card.bindStatus(status, activity);
        assertEquals(View.GONE, card.getVisibility());
    }
}
