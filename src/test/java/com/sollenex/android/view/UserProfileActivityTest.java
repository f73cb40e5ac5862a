/*
 * Tests for the older user profile page, run against an OlderApiServer rule that answers fixed
 * JSON per path. open() starts the activity for user 7 and finds its fragment by the tag
 * "fragment". It then waits until the fans count shows "12" from detail.json, so every test begins
 * after the first load has been bound. The tests call fragment methods directly. They check the
 * requests the server recorded, looked up by method and path, and the state of the fragment's
 * mUser.
 */
package com.sollenex.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.model.User;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The older profile page: shows the user's details from the API; follow and block ask at their
 * paths.
 */
@RunWith(RobolectricTestRunner.class)
public class UserProfileActivityTest {

    /**
     * Each answer call registers a fixed body for one path. The detail.json body bundles four
     * keyed results: the user with 12 followers, 3 friends and not followed, two empty lists, and
     * an empty status list.
     */
    @Rule
    public OlderApiServer server = new OlderApiServer()
            .answer("/user/detail.json", "{\"1\":{\"result\":{\"id\":7,\"screen_name\":\"老王\",\"gender\":\"m\",\"followers_count\":12,"
                    + "\"friends_count\":3,\"following\":false}},\"2\":{\"result\":[]},\"3\":{\"result\":[]},"
                    + "\"4\":{\"result\":{\"statuses\":[]}}}")
            .answer("/friendships/groups/user.json", "{\"groups\":[]}")
            .answer("/friendships/create.json", "{\"id\":7}")
            .answer("/blocks/create.json", "{\"success\":true}")
            .answer("/friendships/remark/update.json", "{\"success\":true}");

    private UserProfileActivity.UserProfileFragment open() throws Exception {
        User user = new User();
        user.setUserId(7);
        user.setScreenName("老王");
        user.setGender(User.Gender.MALE);
        UserProfileActivity activity = Robolectric.buildActivity(UserProfileActivity.class,
                new Intent().putExtra(UserProfileActivity.EXTRA_USER, user)).setup().get();
        UserProfileActivity.UserProfileFragment fragment = (UserProfileActivity.UserProfileFragment)
                activity.getSupportFragmentManager().findFragmentByTag("fragment");
        // "12" can only come from followers_count in the detail.json answer, so seeing it proves
        // the detail request finished and was bound to the view.
        OlderApiServer.idleUntil(() -> "12".equals(((TextView) fragment.getView().findViewById(R.id.profile_fans_count)).getText().toString()));
        return fragment;
    }

    @Test
    public void showsTheUsersDetails() throws Exception {
        UserProfileActivity.UserProfileFragment fragment = open();
        // The recorded entry starts with the method and the path with its query, so the id 7 from
        // the intent's user must appear in the query.
        assertTrue(server.find("GET", "/user/detail.json").startsWith("GET /user/detail.json?id=7"));
        // "3" is friends_count from the same answer.
        assertEquals("3", ((TextView) fragment.getView().findViewById(R.id.profile_following_count)).getText().toString());
    }

    @Test
    public void followingAnUnfollowedUserAsksToFollowByName() throws Exception {
        UserProfileActivity.UserProfileFragment fragment = open();
        // Called with false, matching following:false in detail.json, so the call should send a
        // follow request.
        fragment.addOrDestroyAttention(false);
        // Waits for the request first and then for the state change, since the user is marked as
        // followed only after the answer is handled.
        OlderApiServer.idleUntil(() -> server.find("POST", "/friendships/create.json") != null);
        OlderApiServer.idleUntil(() -> fragment.mUser.isFollowing());
        // The follow request identifies the user by screen name, not by id.
        assertTrue(server.find("POST", "/friendships/create.json").contains("\"screen_name\":\"老王\""));
    }

    @Test
    public void blockingAsksFirstAndThenBlocksTheUser() throws Exception {
        UserProfileActivity.UserProfileFragment fragment = open();
        fragment.createOrCancelBlock();
        // Checked right away: nothing may be sent before the confirmation dialog is answered.
        assertEquals(null, server.find("POST", "/blocks/create.json"));
        // The positive button confirms; only after this click is the block request expected.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        OlderApiServer.idleUntil(() -> fragment.mUser.isBlocking());
        assertNotNull(server.find("POST", "/blocks/create.json"));
        // The block request carries the numeric user id.
        assertTrue(server.find("POST", "/blocks/create.json").contains("\"user_id\":7"));
    }

    @Test
    public void aNewRemarkIsShownInBrackets() throws Exception {
        UserProfileActivity.UserProfileFragment fragment = open();
        fragment.postRemarkSetting("老朋友");
        // Waits for the answer to be handled before reading the view, because the remark is stored
        // on mUser only then.
        OlderApiServer.idleUntil(() -> "老朋友".equals(fragment.mUser.getRemark()));
        TextView remark = (TextView) fragment.getView().findViewById(R.id.profile_nick_remark);
        // The new remark shows wrapped in brackets, and the view, possibly hidden before, is now
        // visible.
        assertEquals("(老朋友)", remark.getText().toString());
        assertEquals(View.VISIBLE, remark.getVisibility());
    }
}
