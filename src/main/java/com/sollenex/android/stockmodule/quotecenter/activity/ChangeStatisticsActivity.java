/*
 * A tabbed screen with four UpDownBreakFragment lists, built once in onCreate and served by
 * TabPagerAdapter. The fragments list, the change_statistic titles and the indices in
 * showPageForType must share the same order. Selecting a page starts refresh on that fragment,
 * stops it on the others and reports a tab event. The "extra_type" string picks the first page
 * through a 100 ms delayed post after setup finishes. start reports its own tracking event when
 * the screen is launched.
 */
package com.sollenex.android.stockmodule.quotecenter.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.viewpagerindicator.TabPageIndicator;
import com.sollenex.android.commonui.widget.NonSwipeableViewPager;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.StockModuleBaseActivity;
import com.sollenex.android.stockmodule.quotecenter.fragment.UpDownBreakFragment;
import com.sollenex.android.stockmodule.util.TabIndicatorStyler;

import java.util.ArrayList;

public class ChangeStatisticsActivity extends StockModuleBaseActivity {


    private TabPageIndicator tabIndicator;
    private NonSwipeableViewPager viewPager;
    private ArrayList<Fragment> fragments;
    private String[] tabTitles;

    private String type;

    /**
     * The tracking event is reported after startActivity returns, on each launch through this
     * method.
     */
    public static void start(Context context, String type) {
        Intent intent = new Intent(context, ChangeStatisticsActivity.class);
        intent.putExtra("extra_type", type);
        context.startActivity(intent);

        TrackEvent trackEvent = new TrackEvent(2800, 96);
        trackEvent.addProperty("type", "涨跌统计");
        EventFacade.report(trackEvent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_statistics_list);
        resetActionBarBackground();
        // May be null when the intent lacks the extra; showPageForType then opens page 3.
        type = getIntent().getStringExtra("extra_type");
        setTitle(getString(R.string.stock_change_statistics));
        // getPageTitle and the tracking calls index this array by page, so it must hold at least
        // four titles.
        tabTitles = getResources().getStringArray(R.array.change_statistic);
        tabIndicator = (TabPageIndicator) findViewById(R.id.change_statistics_indicator);
        TabIndicatorStyler.stylePageIndicator(tabIndicator);
        viewPager = (NonSwipeableViewPager) findViewById(R.id.change_statistics_view_pager);
        // Paging by swipe is turned off; pages change through the tabs and showPageForType.
        viewPager.setEnabled(false);
        this.fragments = new ArrayList<Fragment>();
        // This page order must match the change_statistic titles and the indices in
        // showPageForType: 0 up, 1 down, 2 break, 3 down-open.
        UpDownBreakFragment increaseListFragment = UpDownBreakFragment.newInstance("extra_type_top");
        UpDownBreakFragment decreaseListFragment = UpDownBreakFragment.newInstance("extra_type_down");
        UpDownBreakFragment nuLimitListFragment = UpDownBreakFragment.newInstance("extra_type_break");
        UpDownBreakFragment downOpenListFragment = UpDownBreakFragment.newInstance("extra_type_down_open");
        this.fragments.add(increaseListFragment);
        this.fragments.add(decreaseListFragment);
        this.fragments.add(nuLimitListFragment);
        this.fragments.add(downOpenListFragment);
        this.viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager()));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                // Exactly one fragment, the selected one, starts refreshing and every other one
                // stops. Only the visible page's refresh stays running.
                for (int i = 0; i < fragments.size(); i++) {
                    if (position != i) {
                        ((UpDownBreakFragment) fragments.get(i)).stopRefresh();
                    } else {
                        ((UpDownBreakFragment) fragments.get(i)).startRefresh();
                        // This fires on every page selection, including ones made in code from
                        // showPageForType, not only on taps.
                        trackTabClick(tabTitles[position]);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Posting with a 100 ms delay runs the first page switch after onCreate returns, once the
        // adapter, offscreen limit and indicator below are all set.
        viewPager.postDelayed(() -> showPageForType(), 100L);
        // With four pages, a limit of 4 keeps every created page attached, so switching tabs
        // doesn't recreate fragments.
        viewPager.setOffscreenPageLimit(4);
        tabIndicator.setViewPager(viewPager);
    }

    private void showPageForType() {
        if (TextUtils.equals(type, "up")) {
            // ViewPager reports no selection when the item is already current, and page 0 is
            // current at start. The refresh start and tab event that onPageSelected would do are
            // therefore done by hand here. Any type other than "up", "down" or "break", null
            // included, lands on page 3.
            if (viewPager.getCurrentItem() == 0) {
                ((UpDownBreakFragment) fragments.get(0)).startRefresh();
                trackTabClick(tabTitles[0]);
            } else {
                viewPager.setCurrentItem(0, true);
            }
        } else if (TextUtils.equals(type, "down")) {
            viewPager.setCurrentItem(1, true);
        } else if (TextUtils.equals(type, "break")) {
            viewPager.setCurrentItem(2, true);
        } else {
            viewPager.setCurrentItem(3, true);
        }
    }


    /**
     * Reports the selected tab's title along with the screen type; called for selections made in
     * code as well as by tapping.
     */
    private void trackTabClick(String tab) {
        TrackEvent trackEvent = new TrackEvent(2800, 97);
        trackEvent.addProperty("tab", tab);
        trackEvent.addProperty("type", "涨跌统计");
        EventFacade.report(trackEvent);
    }


    /**
     * Serves the fragments built in onCreate; titles come from tabTitles at the same position.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }
    }

}
