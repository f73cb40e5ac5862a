/*
 * Starts UserFollowingActivity for user 5 with the groups request answered, reads its private
 * popupWindow field by reflection, and waits until that popup has been created. It then clicks the
 * popup's edit_group item, builds ManageGroupInfoActivity from the intent that click started, and
 * checks the editor did not finish during setup.
 */
package com.sollenex.android.community;

import static org.junit.Assert.assertFalse;

import android.widget.PopupWindow;

import com.sollenex.android.R;
import com.sollenex.android.community.model.User;
import com.sollenex.android.view.ManageGroupInfoActivity;

import java.lang.reflect.Field;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The followings' group menu opens the group editor, which stays open with the group type it is handed. */
@RunWith(RobolectricTestRunner.class)
public class UserFollowingActivityTest {

    /**
     * One group, so the groups request has something to build the menu from.
     */
    @Rule
    public final ApiServerRule server = new ApiServerRule().answer("/friendships/groups.json",
            "{\"groups\":[{\"id\":3,\"name\":\"同事\"}]}");

    @Test
    public void theEditGroupItemOpensTheGroupEditor() throws Exception {
        User user = new User();
        user.setUserId(5);
        UserFollowingActivity activity = Robolectric.buildActivity(UserFollowingActivity.class,
                new android.content.Intent().putExtra("extra_user", user)).setup().get();
        // popupWindow is private, so reflection reads it; setAccessible allows get to succeed.
        Field popup = UserFollowingActivity.class.getDeclaredField("popupWindow");
        popup.setAccessible(true);
        // Field.get throws a checked IllegalAccessException, which the lambda cannot throw, so it
        // is rethrown unchecked.
        ApiServerRule.await(() -> {
            try {
                return popup.get(activity) != null;
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        });

        ((PopupWindow) popup.get(activity)).getContentView().findViewById(R.id.edit_group).performClick();
        // The editor is built from the intent popped from the shadow's queue, so it receives
        // whatever extras the click put there.
        ManageGroupInfoActivity editor = Robolectric.buildActivity(ManageGroupInfoActivity.class,
                Shadows.shadowOf(activity).getNextStartedActivity()).setup().get();
        // Not finishing means the editor accepted the intent it was handed during setup.
        assertFalse(editor.isFinishing());
    }
}
