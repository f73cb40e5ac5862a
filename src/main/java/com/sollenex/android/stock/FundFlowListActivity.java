/*
 * Pager screen with one PortfolioStockFragment page per portfolio passed in, titled by portfolio
 * name in a tab strip. start() packs the portfolio list, the first tab index and the user id into
 * extras, which onCreate reads back before building the pager. A custom header replaces the action
 * bar: the back button finishes the screen and the search button shows an explanatory dialog.
 * Pages are created lazily by the adapter but are never destroyed once made.
 */
package com.sollenex.android.stock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.viewpagerindicator.TabPageIndicator;
import com.sollenex.android.R;
import com.sollenex.android.commonui.theme.ThemeManager;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.commonui.widget.AlertDialogBuilder;
import com.sollenex.android.commonui.widget.NonSwipeableViewPager;
import com.sollenex.android.stock.fragment.PortfolioStockFragment;
import com.sollenex.android.stockmodule.util.PxConverter;
import com.sollenex.android.stockmodule.model.Portfolio;
import com.sollenex.temp.AppBaseActivity;

import java.util.ArrayList;

public class FundFlowListActivity extends AppBaseActivity implements View.OnClickListener {

    private NonSwipeableViewPager viewPager;
    private TabPageIndicator tabIndicator;
    private ArrayList<Portfolio> portfolios;
    private long userId;
    private int initialTab;
    private FundFlowPagerAdapter pagerAdapter;

    /**
     * tag becomes the initial tab index, read back as initialTab.
     */
    public static void start(Context context, ArrayList<Portfolio> portfolios, int tag, long userId) {
        Intent intent = new Intent(context, FundFlowListActivity.class);
        intent.putParcelableArrayListExtra("portfolios", portfolios);
        intent.putExtra("tab_select_position", tag);
        intent.putExtra("arg_user_id", userId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The system action bar is hidden because the layout provides its own header with back and
        // search buttons.
        getSupportActionBar().hide();

        setContentView(R.layout.activity_fund_list);

        // The portfolios extra must be present, since its size is used for the page limit and the
        // page count. A missing tab extra gives -1, and a missing user id gives -1.
        portfolios = getIntent().getParcelableArrayListExtra("portfolios");
        initialTab = getIntent().getIntExtra("tab_select_position", -1);
        userId = getIntent().getLongExtra("arg_user_id", -1);

        //action bar
        View header = findViewById(R.id.fund_action_bar);
        header.findViewById(R.id.fund_action_back).setOnClickListener(this);
        header.findViewById(R.id.fund_action_search).setOnClickListener(this);

        tabIndicator = (TabPageIndicator) findViewById(R.id.indicator);
        // Tab text gets a 12dp horizontal margin, and the indicator line is 8dp wide.
        tabIndicator.setTextHorizontalMargin(PxConverter.dpToPx(this, 12f));
        tabIndicator.getLineBuild()
                .setWidth(PxConverter.dpToPx(this, 8f))
                .setDrawable(R.drawable.vpi_gradient_blk_level1_corner_4dp);
        tabIndicator.getTextBuild()
                .setNormalColor(ResourceUtil.getAttrColor(R.attr.attr_blk_level3, getTheme()))
                .setSelectedColor(ResourceUtil.getAttrColor(R.attr.attr_blk_level1, getTheme()))
                .setTextSize(15);

        viewPager = (NonSwipeableViewPager) findViewById(R.id.margin_trade_view_pager);
        viewPager.setEnabled(false);
        // Using the portfolio count as the offscreen limit keeps every other page alive from any
        // position. With 4 portfolios, a limit of 4 covers the other 3 pages.
        viewPager.setOffscreenPageLimit(portfolios.size());

        pagerAdapter = new FundFlowPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // The indicator takes its titles and count from the pager's adapter, so the adapter is set
        // first.
        tabIndicator.setViewPager(viewPager);

        tabIndicator.setCurrentItem(initialTab);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fund_action_search:
                // Explains what the net-inflow and share-of-turnover figures mean, with a single
                // confirm button.
                AlertDialogBuilder.Builder.with(this)
                        .setTitle("自选资金")
                        .setMessage("资金净流入<br>" +
                                "统计了当日或近几个交易日主力资金(特大单+大单)净流入数据<br><br>" +
                                "占成交额<br>" +
                                "统计了主力资金净流入数据占同一时段内成交额的比例，此数值越大，表示资金力量越强")
                        .showWithConfirm("我知道了");
                break;
            case R.id.fund_action_back:
                finish();
                break;
        }
    }

    @Override
    protected void applyTheme() {

        if (ThemeManager.getInstance().isNightMode()) {
            this.setTheme(R.style.SNB_Theme_Night);
        } else {
            super.applyTheme();
        }
    }

    class FundFlowPagerAdapter extends FragmentPagerAdapter {
        public FundFlowPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return createPageFragment(position);
        }

        /**
         * Builds a new page from the portfolio at that position and the user id.
         * FragmentPagerAdapter calls getItem only when no fragment exists yet for the position.
         */
        public PortfolioStockFragment createPageFragment(int position) {
            Portfolio portfolio = portfolios.get(position);
            return PortfolioStockFragment.newInstance(portfolio, userId);
        }

        @Override
        public int getCount() {
            return portfolios.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getPortfolioName(position);
        }

        /**
         * Left empty so that pages scrolled away are not detached. Together with the offscreen
         * limit, every page created stays in place.
         */
        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        }

        /**
         * Positions past the end get an empty title instead of an index error.
         */
        public String getPortfolioName(int position) {
            if (portfolios.size() > position) {
                return portfolios.get(position).getName();
            }
            return "";
        }
    }
}
