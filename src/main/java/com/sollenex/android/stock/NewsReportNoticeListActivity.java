/*
 * Shows a stock's news, notices and research reports as three swipeable tabs. The static start
 * method puts the StockQuote into the "extra_stock" extra. onCreate reads it back, builds one
 * fragment per tab and hands that list to NewsPagerAdapter, which serves pages from the list and
 * tab labels from a string array. A page-change listener sends a tracking event naming the
 * selected tab. The TabPageIndicator is bound to the ViewPager after the adapter is set, and night
 * mode swaps in the night theme.
 */
package com.sollenex.android.stock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.viewpagerindicator.TabPageIndicator;
import com.sollenex.android.R;
import com.sollenex.android.base.EventTracker;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.commonui.theme.ThemeManager;
import com.sollenex.android.stock.fragment.NewsFragment;
import com.sollenex.android.stock.fragment.NoticeFragment;
import com.sollenex.android.stock.fragment.ReportFragment;
import com.sollenex.android.stockmodule.TabTitle;
import com.sollenex.temp.AppBaseActivity;
import com.sollenex.temp.stock.StockQuote;

import java.util.ArrayList;

public class NewsReportNoticeListActivity extends AppBaseActivity {

    /**
     * Pages in tab order (news, notice, report). The adapter indexes this list directly, so its
     * order must match the titles array and the switch in onPageSelected.
     */
    private ArrayList<Fragment> fragments;
    /**
     * Tab labels from R.array.news_notice_report. getPageTitle indexes this array by page
     * position, so it needs at least as many entries as there are fragments.
     */
    private String[] titles;
    private TabPageIndicator tabIndicator;
    private ViewPager viewPager;
    /**
     * Entry point for callers. The key "extra_stock" must match the one onCreate reads, and the
     * StockQuote travels as a Parcelable.
     */
    public static void start(Context context, StockQuote stock) {
        Intent starter = new Intent(context, NewsReportNoticeListActivity.class);
        starter.putExtra("extra_stock", stock);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_notice_report_list);
        // getParcelableExtra returns null when the extra is absent, and this value goes unchecked
        // to all three fragment factories.
        StockQuote stockQuote  = getIntent().getParcelableExtra("extra_stock");
        setTitle("自选资讯");
        titles = getResources().getStringArray(R.array.news_notice_report);
        tabIndicator = findViewById(R.id.news_notice_report_indicator);
        viewPager = (ViewPager) findViewById(R.id.news_notice_report_view_pager);
        viewPager.setEnabled(false);
        // Each fragment is created and prepared before it is added, so the adapter's list is
        // complete before setAdapter is called.
        fragments = new ArrayList<>();
        NewsFragment newsFragment = NewsFragment.newInstance(stockQuote, TabTitle.NEWS);
        newsFragment.prepare();
        NoticeFragment noticeFragment = NoticeFragment.newInstance(stockQuote, TabTitle.NOTICE);
        noticeFragment.prepare();
        ReportFragment reportFragment = ReportFragment.newInstance(stockQuote, TabTitle.REPORT);
        reportFragment.prepare();
        fragments.add(newsFragment);
        fragments.add(noticeFragment);
        fragments.add(reportFragment);
        viewPager.setAdapter(new NewsPagerAdapter(getSupportFragmentManager()));
        // Positions 0, 1 and 2 map to the three tabs in the order they were added above, and any
        // other position sends nothing. For example, selecting position 1 sends an event with tab
        // set to 公告.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        trackTab("资讯");
                        break;
                    case 1:
                        trackTab("公告");
                        break;
                    case 2:
                        trackTab("研报");
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });
        // Binding must come after setAdapter, because the indicator reads the page count and
        // titles from the adapter. setCurrentItem(0) starts on the news tab.
        tabIndicator.setViewPager(viewPager);
        tabIndicator.setCurrentItem(0);
    }

    /**
     * Builds a TrackEvent with the fixed ids 1207 and 0, adds the tab label as the "tab" property
     * and passes the event to EventTracker.
     */
    private void trackTab(String tabName) {
        TrackEvent e = new TrackEvent(1207, 0);
        e.addProperty("tab", tabName);
        EventTracker.track(e);
    }

    /**
     * A non-static inner class, so it can read the activity's fragments and titles fields. getItem
     * returns the prebuilt fragments from the list instead of creating new ones.
     */
    class NewsPagerAdapter extends FragmentPagerAdapter {

        public NewsPagerAdapter(androidx.fragment.app.FragmentManager fm) {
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
            return titles[position];
        }
    }

    /**
     * In night mode the night style is set directly; otherwise the base class chooses the theme.
     */
    @Override
    protected void applyTheme() {
        if (ThemeManager.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.applyTheme();
        }
    }

}
