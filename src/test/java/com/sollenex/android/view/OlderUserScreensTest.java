/*
 * Opens four user-facing screens without any API: the user card and guide read their data from the
 * intent or from stored state, and the recommendations and QQ sign-in pages are checked only for
 * staying open or closing. Each test builds the activity and reads its views directly after setup.
 */
package com.sollenex.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.data.UserStore;
import com.sollenex.android.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The user's card, the app recommendations page, the guide and the QQ sign-in page of the older
 * screens open from the app.
 */
@RunWith(RobolectricTestRunner.class)
public class OlderUserScreensTest {

    @Test
    public void theUserCardShowsNameGenderAndPlace() {
        // A user carrying every field the card shows: name, remark, gender, province and city.
        User user = new User();
        user.setScreenName("老王");
        user.setRemark("同事");
        user.setGender(User.Gender.MALE);
        user.setProvince("上海");
        user.setCity("浦东");
        UserInfoShowActivity activity = Robolectric.buildActivity(UserInfoShowActivity.class,
                new Intent().putExtra("user", user)).setup().get();
        assertEquals("老王", ((TextView) activity.findViewById(R.id.user_show_body_name)).getText().toString());
        // The remark is shown wrapped in parentheses.
        assertEquals("(同事)", ((TextView) activity.findViewById(R.id.user_show_remark)).getText().toString());
        // The gender word is followed by the province and the city, each preceded by two spaces.
        assertEquals(activity.getString(R.string.male) + "  上海  浦东",
                ((TextView) activity.findViewById(R.id.user_show_body_gender)).getText().toString());
    }

    @Test
    public void theRecommendationsPageOpens() {
        AppRecommendByUmengActivity activity = Robolectric.buildActivity(AppRecommendByUmengActivity.class).setup().get();
        // Only checks that setup leaves the page open.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theGuideAddressesTheStoredUser() {
        User user = new User();
        // Both are stored under the same id 42 so the guide finds this user; its button text then
        // follows the user's female gender.
        user.setUserId(42);
        user.setGender(User.Gender.FEMALE);
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        UserStore.getInstance(app).saveUser(user);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("userid", 42).commit();
        GuideTutorialActivity activity = Robolectric.buildActivity(GuideTutorialActivity.class, new Intent()
                .putExtra(GuideTutorialActivity.EXTRA_WHICH_VIEW, app.getString(R.string.guide_portfolio))).setup().get();
        assertEquals(app.getString(R.string.gender_female_show),
                ((Button) activity.findViewById(R.id.ok_button)).getText().toString());
    }

    @Test
    public void theQqSignInPageClosesFromItsBar() {
        SBTAuthView activity = Robolectric.buildActivity(SBTAuthView.class).setup().get();
        // The back button in the bar finishes the page.
        activity.findViewById(R.id.back_button).performClick();
        assertTrue(activity.isFinishing());
    }
}
