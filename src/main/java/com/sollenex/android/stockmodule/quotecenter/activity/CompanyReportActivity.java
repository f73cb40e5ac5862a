/*
 * A four-tab report screen whose fragments are created lazily in ReportPagerAdapter.getItem and
 * cached in a fixed array. onCreate must allocate that array before initViews sets the adapter,
 * because getItem reads it. Tab taps move the pager and report a tracking event with the tab name.
 * Page changes move the tab selection back, so the tabs and the pager stay in step.
 */
package com.sollenex.android.stockmodule.quotecenter.activity;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.sollenex.android.commonui.widget.IndicatorTabLayout;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.StockModuleBaseActivity;
import com.sollenex.android.stockmodule.quotecenter.fragment.CompanyReportFragment;
import com.sollenex.android.stockmodule.quotecenter.fragment.CompanyReportForecastFragment;
import com.sollenex.android.stockmodule.quotecenter.fragment.CompanyReportFragment2;
import com.sollenex.android.stockmodule.util.TabIndicatorStyler;
import com.sollenex.android.stockmodule.view.MultiPurposeViewPager;
import com.sollenex.temp.AppBaseFragment;

/**
 * 业绩表现页，四个 tab 对应四个延迟创建的 fragment
 */
public class CompanyReportActivity extends StockModuleBaseActivity {

    /**
     * Sizes the fragment array, the adapter count and the offscreen limit. It must match the
     * positions handled in getItem's switch, 0 through 3.
     */
    private final int pageCount = 4;


    private CompanyReportActivity.ReportPagerAdapter adapter;
    private AppBaseFragment[] fragments;
    private IndicatorTabLayout tabLayout;
    private MultiPurposeViewPager viewPager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_report);

        // Must run before initViews, since the adapter created there indexes fragments.
        allocateFragmentSlots();

        initViews();
    }

    private void allocateFragmentSlots() {
        fragments = new AppBaseFragment[pageCount];
    }

    private void initViews() {
        setTitle("业绩表现");
        resetActionBarBackground();
        tabLayout = (IndicatorTabLayout) findViewById(R.id.indicatorTabLayout);
        TabIndicatorStyler.styleTabLayout(tabLayout);
        tabLayout.setOnTabChangeListener(new IndicatorTabLayout.OnTabChangeListener() {
            @Override
            public void onTabSelected(String tabName, int position) {
                // Tab to pager; the page listener below carries changes from pager to tab.
                viewPager.setCurrentItem(position);
                TrackEvent trackEventStatus = new TrackEvent(2800, 102);
                trackEventStatus.addProperty("tab", tabName);
                EventFacade.report(trackEventStatus);
            }
        });

        initViewPager();
    }

    private void initViewPager() {
        adapter = new CompanyReportActivity.ReportPagerAdapter(getSupportFragmentManager());
        viewPager = (MultiPurposeViewPager) findViewById(R.id.view_pager);
        viewPager.setPageCanScroll(true);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                tabLayout.selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // pageCount - 1 = 3 offscreen pages around the current one keeps all four pages alive once
        // created.
        viewPager.setOffscreenPageLimit(pageCount - 1);
    }


    class ReportPagerAdapter extends FragmentPagerAdapter {

        public ReportPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int pos) {

            // Each slot is filled once and then reused. Position 0 is the forecast fragment, 1
            // "express", 2 CompanyReportFragment and 3 "announce". A position outside 0–3 would
            // leave its slot null, or overflow the array past pageCount.
            if (fragments[pos] == null) {
                switch (pos) {
                    case 0:
                        fragments[pos] = CompanyReportForecastFragment.newInstance();
                        break;
                    case 1:
                        fragments[pos] = CompanyReportFragment2.newInstance("express");
                        break;
                    case 2:
                        fragments[pos] = new CompanyReportFragment();
                        break;
                    case 3:
                        fragments[pos] = CompanyReportFragment2.newInstance("announce");
                        break;
                }
            }
            return fragments[pos];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }

        @Override
        public int getCount() {
            return pageCount;

        }
    }
}
