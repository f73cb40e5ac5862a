/*
 * Shows one tab per portfolio passed in the launching intent, each page a
 * PortfolioStockListFragment built for that portfolio and the given user id. start() packs the
 * portfolios, the initial tab position and the user id into the intent, and onCreate reads them
 * back, wires the custom action bar buttons and selects the requested tab. Once created, every
 * page stays alive. The action bar's search button opens a help dialog describing the fund-flow
 * figures.
 */
package com.sollenex.android.stockmodule.portfolio;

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
import com.sollenex.android.commonui.widget.AlertDialogBuilder;
import com.sollenex.android.commonui.widget.NonSwipeableViewPager;
import com.sollenex.android.stockmodule.StockModuleBaseActivity;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.model.Portfolio;
import com.sollenex.android.stockmodule.portfolio.fragment.PortfolioStockListFragment;
import com.sollenex.android.stockmodule.util.TabIndicatorStyler;

import java.util.ArrayList;

public class FundFlowListActivity extends StockModuleBaseActivity implements View.OnClickListener {
    private static final String ARG_PORTFOLIOS = "portfolios";
    private static final String ARG_FUND_TAB_POS = "tab_select_position";

    private PortfolioPagerAdapter pagerAdapter;

    /**
     * Initial tab from the intent, -1 when the extra is absent; it is passed unchanged to the
     * indicator.
     */
    private int selectedTab;
    private ArrayList<Portfolio> portfolios;
    private NonSwipeableViewPager viewPager;
    private TabPageIndicator tabIndicator;
    /**
     * User id forwarded to every page; -1 when the launching intent lacks arg_user_id.
     */
    private long userId;

    /**
     * The keys written here must match those read in onCreate; arg_user_id is a literal rather
     * than one of the constants.
     */
    public static void start(Context context, ArrayList<Portfolio> portfolios, int pos, long userId) {
        Intent intent = new Intent(context, FundFlowListActivity.class);
        intent.putParcelableArrayListExtra(ARG_PORTFOLIOS, portfolios);
        intent.putExtra(ARG_FUND_TAB_POS, pos);
        intent.putExtra("arg_user_id", userId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        resetActionBarBackground();
        setContentView(R.layout.activity_fund_list);

        portfolios = getIntent().getParcelableArrayListExtra(ARG_PORTFOLIOS);
        selectedTab = getIntent().getIntExtra(ARG_FUND_TAB_POS, -1);
        userId = getIntent().getLongExtra("arg_user_id", -1);

        View actionBar = findViewById(R.id.fund_action_bar);
        actionBar.findViewById(R.id.fund_action_back).setOnClickListener(this);
        actionBar.findViewById(R.id.fund_action_search).setOnClickListener(this);

        tabIndicator = (TabPageIndicator) findViewById(R.id.indicator);
        TabIndicatorStyler.stylePageIndicator(tabIndicator);
        viewPager = (NonSwipeableViewPager) findViewById(R.id.margin_trade_view_pager);
        viewPager.setEnabled(false);

        // An offscreen limit equal to the number of portfolios, together with the empty
        // destroyItem, keeps every created page; portfolios must be non-null here because its size
        // is read.
        viewPager.setOffscreenPageLimit(portfolios.size());
        pagerAdapter = new PortfolioPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabIndicator.setViewPager(viewPager);
        tabIndicator.setCurrentItem(selectedTab);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.fund_action_back) {
            finish();

        } else if (i == R.id.fund_action_search) {
            // The search button opens a dialog explaining net inflow and its share of turnover
            // instead of opening a search.
            AlertDialogBuilder.Companion.with(this).setTitle("自选资金")
                    .setMessage((CharSequence) "资金净流入<br>统计了当日或近几个交易日主力资金(特大单+大单)净流入数据<br><br>占成交额<br>统计了主力资金净流入数据占同一时段内成交额的比例，此数值越大，表示资金力量越强")
                    .showConfirm("我知道了");
        }
    }

    class PortfolioPagerAdapter extends FragmentPagerAdapter {
        public PortfolioPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return createPortfolioFragment(position);
        }

        /**
         * Builds the page for a position from the portfolio at that index; FragmentPagerAdapter
         * calls getItem only when no fragment exists yet for that position.
         */
        public PortfolioStockListFragment createPortfolioFragment(int position) {
            Portfolio portfolio = portfolios.get(position);
            return PortfolioStockListFragment.newInstance(portfolio, userId);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return portfolioNameAt(position);
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // pages are kept instead of being destroyed
        }

        @Override
        public int getCount() {
            return portfolios.size();
        }

        /**
         * Returns an empty title for a position at or beyond the list size instead of reading past
         * the end.
         */
        public String portfolioNameAt(int position) {
            if (portfolios.size() > position) {
                Portfolio portfolio = portfolios.get(position);
                return portfolio.getName();
            }

            return "";
        }
    }
}
