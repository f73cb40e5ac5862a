/*
 * Pages through recommended users with one tab per industry, using the industry list and starting
 * index sent by the launching screen. onCreate reads both extras, then sets the title and builds
 * the pager. The pager adapter gets the list, and the tab indicator is attached to the pager.
 */
package com.sollenex.android.community;

import android.os.Bundle;

import com.rensara.framework.log.debug.LogManager;
import com.viewpagerindicator.TabPageIndicator;
import com.sollenex.android.R;
import com.sollenex.android.common.widget.SNBViewPager;
import com.sollenex.android.community.adapter.IndustryPagerAdapter;
import com.sollenex.android.community.model.IndustryOfUser;
import com.sollenex.temp.AppBaseActivity;

import java.util.List;

public class RecommendUserByIndustryActivity extends AppBaseActivity {

    private SNBViewPager viewPager;
    private TabPageIndicator tabIndicator;
    private IndustryPagerAdapter pagerAdapter;
    private List<IndustryOfUser> industryIds;
    private int industryPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogManager.instance.debug("-----onCreate-----");
        setContentView(R.layout.activity_recommend_user_by_industry);
        industryIds = getIntent().getParcelableArrayListExtra("extra_industry_ids");
        // If the extra is missing, the default of 0 opens the first tab.
        industryPosition = getIntent().getIntExtra("extra_industry_position", 0);
        LogManager.instance.debug("onCreate mIndustryIds = " + industryIds);
        if (null == industryIds) {
            finish();
        }
        initTitle();
        initViewPager();
    }

    private void initTitle(){
        setTitle(getResources().getString(R.string.recommend_by_industry));
    }

    private void initViewPager(){
        viewPager = (SNBViewPager) findViewById(R.id.vp_view_pager);
        tabIndicator = (TabPageIndicator) findViewById(R.id.ti_tab_indicator);
        pagerAdapter = new IndustryPagerAdapter(getSupportFragmentManager(), industryIds);
        viewPager.setAdapter(pagerAdapter);
        // The adapter is already set on the pager, so the indicator can build its tabs from the
        // pager's pages.
        tabIndicator.setViewPager(viewPager);
        viewPager.setCurrentItem(industryPosition);
        // Keeps about half the pages, capped at nine, alive on each side. For example, 5
        // industries give min(5,9)/2 = 2, 12 give 9/2 = 4, and 1 gives 0.
        viewPager.setOffscreenPageLimit(null != industryIds ? (Math.min(industryIds.size(),9) / 2) : 0);
    }

    @Override
    protected boolean shouldSwipeBack() {
        return false;
    }
}
