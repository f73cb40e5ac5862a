package com.sollenex.android.community.home.hot;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.sollenex.android.community.ApiServerRule;
import com.sollenex.android.community.home.hot.view.HotCreatorView;
import com.sollenex.android.community.model.User;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The hot page's creator list shows each creator's name, description and follow state. */
@RunWith(RobolectricTestRunner.class)
public class HotCreatorViewTest {

    @Test
    public void listsTheCreators() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(com.sollenex.android.R.style.SNB_Theme); // the community screens' theme
        HotCreatorView view = new HotCreatorView(activity);
        activity.setContentView(view);
        User user = new User();
        user.setScreenName("酒仙");
        user.setDescription("白酒研究");
        ArrayList<User> creators = new ArrayList<>();
        creators.add(user);
        view.setCreators(creators);
        ShadowLooper.idleMainLooper();

        View root = activity.getWindow().getDecorView();
        assertTrue(ApiServerRule.texts(root), ApiServerRule.shows(root, "酒仙") && ApiServerRule.shows(root, "白酒研究")
                && ApiServerRule.shows(root, "关注"));
    }
}
