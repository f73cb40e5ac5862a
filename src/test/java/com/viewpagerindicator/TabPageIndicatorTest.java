/*
 * Attaches a TabPageIndicator to a ViewPager whose adapter has three titled pages, then checks the
 * tabs it builds, its click handling and its notify marker. The indicator's first child holds one
 * tab per page, each with a text view and a notify view. The marker starts on tab 0 and moves with
 * the selection. Both listeners are set before setViewPager, and their calls are recorded in
 * order.
 */
package com.viewpagerindicator;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TabPageIndicatorTest {

    private static final String[] TITLES = {"沪深", "港股", "美股"};

    @Test
    public void tabsFollowThePagerTitlesAndAClickSelectsOrReselects() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewPager pager = new ViewPager(activity);
        // getCount and getPageTitle supply the tab count and texts; each page is a blank View
        // matched to its item by identity.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TITLES[position];
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                View view = new View(container.getContext());
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }
        });
        TabPageIndicator indicator = new TabPageIndicator(activity);
        List<String> events = new ArrayList<>();
        // The first listener gets a newly selected position, the second a tap on the current one.
        indicator.setmTabNewselectedListener(position -> events.add("new " + position));
        indicator.setOnTabReselectedListener(position -> events.add("again " + position));
        indicator.setViewPager(pager);

        ViewGroup tabs = (ViewGroup) indicator.getChildAt(0);
        assertEquals(3, tabs.getChildCount());
        assertEquals("美股", ((TextView) tabs.getChildAt(2).findViewById(R.id.text)).getText().toString());
        assertEquals(View.VISIBLE, tabs.getChildAt(0).findViewById(R.id.notify).getVisibility());

        // The first tap on tab 2 moves the pager there and reports "new 2"; the second lands on
        // the current tab and reports "again 2". Tab 0's marker becomes INVISIBLE, not GONE.
        tabs.getChildAt(2).performClick();
        tabs.getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(View.VISIBLE, tabs.getChildAt(2).findViewById(R.id.notify).getVisibility());
        assertEquals(View.INVISIBLE, tabs.getChildAt(0).findViewById(R.id.notify).getVisibility());
        assertEquals("[new 2, again 2]", events.toString());

        // Turning the bottom line off hides the marker on the selected tab as well, again as
        // INVISIBLE.
        indicator.setShowBottomLine(false);
        assertEquals(View.INVISIBLE, tabs.getChildAt(2).findViewById(R.id.notify).getVisibility());
    }
}
