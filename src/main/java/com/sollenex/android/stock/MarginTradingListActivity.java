/*
 * Hosts two tabs for a market's marginable stocks, a margin page and a security lending page, each
 * a fragment created with the market type from the intent. A pager that cannot be swiped holds the
 * fragments, and the tab indicator switches pages. When a page is selected, its fragment is
 * activated, the other is deactivated, and a tracking event records the tab. The tip banner uses
 * the same stored preference as MarginListActivity.
 */
package com.sollenex.android.stock;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.viewpagerindicator.TabPageIndicator;
import com.sollenex.android.R;
import com.sollenex.android.base.EventTracker;
import com.sollenex.android.commonui.theme.ThemeManager;
import com.sollenex.android.base.storage.settings.PreferenceHelper;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.cube.widget.NonSwipeableViewPager;
import com.sollenex.android.stock.fragment.MarginFragment;
import com.sollenex.android.stock.fragment.SecurityLendingFragment;

import java.util.ArrayList;

public class MarginTradingListActivity extends BaseActivity {

    private View tipContainer;

    private TabPageIndicator indicator;

    /**
     * Fragments in page order: index 0 is margin and index 1 is security lending, matching
     * pageTitles and the cases in onPageSelected.
     */
    private ArrayList<Fragment> fragments;

    private String[] pageTitles;

    private NonSwipeableViewPager viewPager;

    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_margin_trade_list);
        disableSwipeBack();

        // Market code from the intent; it selects the title and is passed to both fragments.
        type = getIntent().getStringExtra("extra_type");
        if(TextUtils.equals(type, "US")) {
            this.setTitle(String.format("%s%s", getString(R.string.market_us), getString(R.string.stock_marginables)));
        } else if(TextUtils.equals(type, "hk")) {
            this.setTitle(String.format("%s%s", getString(R.string.market_hk), getString(R.string.stock_marginables)));
        } else if(TextUtils.equals(type, "CN")) {
            this.setTitle(String.format("%s%s", getString(R.string.market_cn), getString(R.string.stock_marginables)));
        } else {
            this.setTitle(getString(R.string.stock_marginables));
        }
        pageTitles = getResources().getStringArray(R.array.margin_and_trade);

        tipContainer = findViewById(R.id.margin_trade_header_tip_container);
        indicator = (TabPageIndicator) findViewById(R.id.indicator);
        // The tip shows unless the shared "key_margin_list_tip" flag was cleared by a close button
        // here or in MarginListActivity.
        if (!PreferenceHelper.getBoolean("key_margin_list_tip", true, this)) {
            tipContainer.setVisibility(View.GONE);
        }

        findViewById(R.id.warrant_about_header_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceHelper.putBoolean("key_margin_list_tip", false, MarginTradingListActivity.this);
                tipContainer.setVisibility(View.GONE);
            }
        });

        viewPager = (NonSwipeableViewPager) findViewById(R.id.margin_trade_view_pager);
        // Swiping is off, so pages change through the tab indicator.
        viewPager.setEnabled(false);

        fragments = new ArrayList<Fragment>();
        final MarginFragment marginFragment = MarginFragment.newInstance(type);
        final SecurityLendingFragment lendingFragment = SecurityLendingFragment.newInstance(type);
        fragments.add(marginFragment);
        fragments.add(lendingFragment);

        viewPager.setAdapter(new TradingPagerAdapter(getSupportFragmentManager()));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Activates the selected page's fragment and deactivates the other, then logs that
                // tab's label.
                switch (position) {
                    case 0:
                        marginFragment.activate();
                        lendingFragment.deactivate();
                        reportTab("融资");
                        break;
                    case 1:
                        marginFragment.deactivate();
                        lendingFragment.activate();
                        reportTab("融券");
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        viewPager.setCurrentItem(0, true);
        indicator.setViewPager(viewPager);

    }

    /**
     * Sends a tracking event with the tab label as its "tab" property.
     */
    private void reportTab(String tabName) {
        TrackEvent event = new TrackEvent(2802, 1);
        event.addProperty("tab", tabName);
        EventTracker.getInstance().track(event);
    }

    @Override
    protected void applyTheme() {
        if (ThemeManager.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.applyTheme();
        }
    }


    /**
     * Serves the prebuilt fragments and their titles by position, so pageTitles needs at least as
     * many entries as fragments.
     */
    class TradingPagerAdapter extends FragmentPagerAdapter {

        public TradingPagerAdapter(FragmentManager fm) {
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
            return pageTitles[position];
        }
    }
}
