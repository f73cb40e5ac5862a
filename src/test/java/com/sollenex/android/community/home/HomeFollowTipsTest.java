/*
 * Starts MainActivity and finds the home fragment's ViewPager. The test switches to page 1 and
 * back to page 0, then looks for the follow tab's tip text anywhere in the window's view tree.
 */
package com.sollenex.android.community.home;

import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.sollenex.android.R;
import com.sollenex.android.common.MainActivity;
import com.sollenex.android.common.widget.MainTabHost;
import com.sollenex.android.community.ApiServerRule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The home tab's follow page, selected again after the recommended one, shows its tip in the guide bubble. */
@RunWith(RobolectricTestRunner.class)
public class HomeFollowTipsTest {

    @Test
    public void theFollowPageSelectedAgainShowsItsTip() {
        // setup() drives the activity to resumed, so the home fragment's view exists for the
        // lookup below.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View home = activity.getSupportFragmentManager().findFragmentByTag(MainTabHost.HOME_TAG).getView();
        ViewPager pager = home.findViewById(R.id.view_pager);
        // Page 1 is selected first; the idle after each switch lets the page-change work queued on
        // the main looper run.
        pager.setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        pager.setCurrentItem(0);
        ShadowLooper.idleMainLooper();

        View root = activity.getWindow().getDecorView();
        // On failure, the message lists every text shown, built with ApiServerRule.texts.
        assertTrue(ApiServerRule.texts(root), ApiServerRule.shows(root, activity.getString(R.string.main_follow_tab_show_tips)));
    }
}
