/*
 * Builds two SnowballPagerTitleView tabs with TitleViewBuilder over a three-page ViewPager. One
 * click listener logs select, on and off. Two taps on the first tab give on and then off. Two taps
 * on the second tab add one select in total, and the first of them moves the pager to page 1.
 */
package com.sollenex.android.commonui.magicindicator;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The home tab's titles (TitleViewBuilder.index(..)): the marker sits on the first tab, so only a
 * second tap on the selected first tab toggles (the follow-group menu); a tap on another tab
 * switches the pager.
 */
@RunWith(RobolectricTestRunner.class)
public class TitleViewBuilderTest {

    @Test
    public void onlyTheFirstTabTogglesWhenTappedAgain() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(com.sollenex.android.R.style.SNB_Theme);
        ViewPager pager = new ViewPager(activity);
        // A minimal three-page adapter lets the pager change its current item; each page is its
        // own key object, so isViewFromObject compares by identity.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        final List<String> calls = new ArrayList<>();
        SnowballPagerTitleView.OnPagerTitleViewClickListener listener = new SnowballPagerTitleView.OnPagerTitleViewClickListener() {
            @Override
            public void onSelectRequest() {
                calls.add("select");
            }

            @Override
            public void onToggleOn() {
                calls.add("on");
            }

            @Override
            public void onToggleOff() {
                calls.add("off");
            }
        };
        // Two tabs over three pages; index(i) ties each tab to pager position i.
        SnowballPagerTitleView[] tabs = new SnowballPagerTitleView[2];
        for (int i = 0; i < tabs.length; i++) {
            tabs[i] = TitleViewBuilder.create(activity).index(i)
                    .markerDrawable(new ColorDrawable(Color.BLACK))
                    .title(i == 0 ? "关注" : "推荐").normalTextSize(15).selectedTextSize(24)
                    .viewPager(pager).onClickListener(listener).build();
        }

        // The pager starts on item 0, so the first tab is already selected and this tap toggles on
        // instead of selecting.
        tabs[0].performClick();
        tabs[0].performClick();
        tabs[1].performClick();
        assertEquals(1, pager.getCurrentItem());
        tabs[1].performClick();

        // Toggles come only from the first tab; the two taps on the second tab add exactly one
        // select between them.
        assertEquals("[on, off, select]", calls.toString());
    }
}
