/*
 * Shows a stock's news, notices and reports as three swipeable tabs. onCreate reads the stock from
 * the launching intent, builds one list fragment per tab in a fixed order and hands that list to
 * an inner pager adapter, which serves fragments and titles by position. The TabPageIndicator is
 * bound to the pager only after the adapter is set. Each page selection reports a tracking event
 * carrying that tab's label through trackTab.
 */
package com.sollenex.android.stock.portfolio;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.viewpagerindicator.TabPageIndicator;
import com.sollenex.android.R;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.stock.portfolio.fragment.NewsListFragment;
import com.sollenex.android.stock.portfolio.fragment.NoticeListFragment;
import com.sollenex.android.stock.portfolio.fragment.ReportListFragment;
import com.sollenex.android.stockmodule.StockModuleBaseActivity;
import com.sollenex.android.stockmodule.TabTitle;
import com.sollenex.android.stockmodule.util.TabIndicatorStyler;
import com.sollenex.temp.stock.StockQuote;

import java.util.ArrayList;

public class NewsReportNoticeListActivity extends StockModuleBaseActivity {


    private TabPageIndicator tabIndicator;
    /**
     * Tab titles come from a string array resource; getPageTitle indexes it by pager position, so
     * it needs at least as many entries as there are fragments.
     */
    private String[] tabTitles;
    /**
     * Fragments in tab order: index 0 news, 1 notices, 2 reports. onPageSelected maps the same
     * positions to its labels, so the two must be reordered together.
     */
    private ArrayList<Fragment> fragments;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_news_notice_report_list);

        resetActionBarBackground();

        // getParcelableExtra returns null when the intent has no "extra_stock" entry, and that
        // null is handed as is to all three fragments.
        StockQuote stock = getIntent().getParcelableExtra("extra_stock");


        setTitle("自选资讯");

        tabTitles = getResources().getStringArray(R.array.news_notice_report);
        tabIndicator = findViewById(R.id.news_notice_report_indicator);
        TabIndicatorStyler.stylePageIndicator(tabIndicator);
        viewPager = findViewById(R.id.news_notice_report_view_pager);

        viewPager.setEnabled(false);

        fragments = new ArrayList<>();
        // Each tab gets its own fragment, built from the same stock and its own TabTitle;
        // dispatchVisible is called on each before the pager attaches it.
        NewsListFragment newsListFragment = NewsListFragment.newInstance(stock, TabTitle.NEWS);
        newsListFragment.dispatchVisible();
        NoticeListFragment noticeListFragment = NoticeListFragment.newInstance(stock, TabTitle.NOTICE);
        noticeListFragment.dispatchVisible();
        ReportListFragment reportListFragment = ReportListFragment.newInstance(stock, TabTitle.REPORT);
        reportListFragment.dispatchVisible();

        fragments.add(newsListFragment);
        fragments.add(noticeListFragment);
        fragments.add(reportListFragment);

        // The adapter reads the fragments list filled just above, so the list must be complete
        // before this call.
        viewPager.setAdapter(new NewsReportPagerAdapter(getSupportFragmentManager()));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Positions outside 0 to 2 fall to default and report nothing; each known position
                // reports its tab's label.
                String title;
                switch (position) {
                    case 0:
                        title = "资讯";
                        trackTab(title);
                        break;
                    case 1:
                        title = "公告";
                        trackTab(title);
                        break;
                    case 2:
                        title = "研报";
                        trackTab(title);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The indicator takes its tab titles from the pager's adapter, so setViewPager must come
        // after setAdapter; ViewPagerIndicator throws if the pager has no adapter yet.
        tabIndicator.setViewPager(viewPager);
        tabIndicator.setCurrentItem(0);


    }

    /**
     * Reports one tracking event with the given label stored under the "tab" property.
     */
    private void trackTab(String title) {
        TrackEvent trackEvent = new TrackEvent(1207, 0);
        trackEvent.addProperty("tab", title);
        EventFacade.report(trackEvent);
    }

    /**
     * Serves the prebuilt fragments and the resource titles by position; getCount follows the size
     * of the fragments list, three here.
     */
    class NewsReportPagerAdapter extends FragmentPagerAdapter {

        public NewsReportPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance built in onCreate rather than creating a new one.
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
