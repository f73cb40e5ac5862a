/*
 * Exercises HotCreatorView inside a plain activity. Creators go in through setCreators, and the
 * main looper is idled before texts are looked up in the window. The follow tests tap the follow
 * button with a local server answering /friendships/create.json, or post a FollowUserEvent through
 * EventBus. They then read the button's label, and release() is called at the end of those two.
 */
package com.sollenex.android.community.home.hot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sollenex.android.community.ApiServerRule;
import com.sollenex.android.community.home.event.FollowUserEvent;
import com.sollenex.android.community.home.hot.view.HotCreatorView;
import com.sollenex.android.community.model.User;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The hot page's creator list shows each creator's name, description and follow state. */
@RunWith(RobolectricTestRunner.class)
public class HotCreatorViewTest {

    /**
     * Every follow request made during a test is answered with success.
     */
    @Rule
    public final ApiServerRule server = new ApiServerRule().answer("/friendships/create.json", "{\"success\":true}");

    @Test
    public void listsTheCreators() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The theme is set before the view is built so its layout inflates with the app theme.
        activity.setTheme(com.sollenex.android.R.style.SNB_Theme); // the community screens' theme
        HotCreatorView view = new HotCreatorView(activity);
        activity.setContentView(view);
        User user = new User();
        user.setScreenName("酒仙");
        user.setDescription("白酒研究");
        ArrayList<User> creators = new ArrayList<>();
        creators.add(user);
        view.setCreators(creators);
        // Idling lets the list bind and lay out its rows before texts are searched.
        ShadowLooper.idleMainLooper();

        View root = activity.getWindow().getDecorView();
        // The third string is the follow button's label for a creator not yet followed.
        assertTrue(ApiServerRule.texts(root), ApiServerRule.shows(root, "酒仙") && ApiServerRule.shows(root, "白酒研究")
                && ApiServerRule.shows(root, "关注"));
    }

    @Test
    public void aSecondTapBeforeTheAnswerLeavesTheCreatorFollowed() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(com.sollenex.android.R.style.SNB_Theme);
        HotCreatorView view = new HotCreatorView(activity);
        activity.setContentView(view);
        User user = new User();
        // User id 7 is the id the follow request and the posted event refer to.
        user.setUserId(7);
        user.setScreenName("酒仙");
        ArrayList<User> creators = new ArrayList<>();
        creators.add(user);
        view.setCreators(creators);
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        // Its result is not checked here; the assertion comes after the taps.
        ApiServerRule.shows(root, "酒仙");
        TextView follow = root.findViewById(com.sollenex.android.R.id.follow_btn);

        follow.performClick();
        // Both taps land before any server answer, since nothing is idled in between.
        follow.performClick();
        long end = System.currentTimeMillis() + 1000;
        // The condition only turns true after the full second, so this always waits one second for
        // answers and callbacks.
        ApiServerRule.await(() -> System.currentTimeMillis() > end);

        // The failure message lists the paths the server received.
        assertEquals(server.paths.toString(), "已关注", follow.getText().toString());
        view.release();
    }

    @Test
    public void aFollowMadeWhileTheCardIsOffTheWindowShowsWhenItComesBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(com.sollenex.android.R.style.SNB_Theme);
        HotCreatorView view = new HotCreatorView(activity);
        activity.setContentView(view);
        User user = new User();
        user.setUserId(7);
        user.setScreenName("酒仙");
        ArrayList<User> creators = new ArrayList<>();
        creators.add(user);
        view.setCreators(creators);
        ShadowLooper.idleMainLooper();

        // The header leaves the window before the event is posted, so it has to pick up the follow
        // when it comes back.
        activity.setContentView(new FrameLayout(activity)); // scrolled off: the header leaves the window
        // The event names user id 7 as followed.
        EventBus.getDefault().post(new FollowUserEvent(true, 7));
        activity.setContentView(view);
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        ApiServerRule.shows(root, "酒仙");

        // The button must show the followed label that the previous test also expects.
        assertEquals("已关注", ((TextView) root.findViewById(com.sollenex.android.R.id.follow_btn)).getText().toString());
        view.release();
    }
}
