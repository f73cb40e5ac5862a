/*
 * Checks SNBBannerView's auto-turning and paging with three string pages drawn by a TextView
 * holder. setPages selects page 0 at once. start() then turns one page per 3000 ms of main-looper
 * time and wraps from the last page back to the first, and pause() stops the turning. A
 * page-change listener and a click listener record positions so the test can compare sequences.
 */
package com.sollenex.android.community.home.hot.view.banner;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.sollenex.android.community.home.hot.view.banner.holder.BannerViewHolder;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SNBBannerViewTest {

    /**
     * Holder for one page: createView builds and keeps the TextView, and onBind writes the string
     * into it. createView must therefore run before onBind on the same instance.
     */
    static class TextHolder implements BannerViewHolder<String> {
        TextView view;

        @Override
        public View createView(Context context) {
            view = new TextView(context);
            return view;
        }

        @Override
        public void onBind(Context context, int position, String data) {
            view.setText(data);
        }
    }

    @Test
    public void startedBannerTurnsEveryThreeSecondsLoopingAndPauseStopsIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SNBBannerView<String> banner = new SNBBannerView<>(activity);
        // attached, so the pager makes its pages
        activity.setContentView(banner);
        List<Integer> selected = new ArrayList<>();
        banner.addPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selected.add(position);
            }
        });
        List<Integer> clicked = new ArrayList<>();
        // Pages are "a", "b" and "c". The click lambda records the position it is given.
        banner.setPages(Arrays.asList("a", "b", "c"), TextHolder::new, (v, position) -> clicked.add(position));
        // Setting the pages selects the first page straight away, before start().
        assertEquals(Arrays.asList(0), selected);

        banner.start();
        // Three 3000 ms steps give three turns: 0 to 1, 1 to 2, then 2 wraps back to 0.
        for (int i = 0; i < 3; i++) {
            ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        }
        assertEquals(Arrays.asList(0, 1, 2, 0), selected);

        banner.pause();
        // 9000 ms would be three more turns if the banner were still running, yet the count stays
        // at 4.
        ShadowLooper.idleMainLooper(9000, TimeUnit.MILLISECONDS);
        assertEquals(4, selected.size());

        // Runs pending main-looper work before the pager's children are searched.
        ShadowLooper.idleMainLooper();
        ViewPager pager = banner.getViewPager();
        // Clicks every child showing "b". The expected [1] is the index of "b" in the list given
        // to setPages.
        for (int i = 0; i < pager.getChildCount(); i++) {
            TextView page = (TextView) pager.getChildAt(i);
            if ("b".contentEquals(page.getText())) {
                page.performClick();
            }
        }
        assertEquals(Arrays.asList(1), clicked);
    }
}
