/*
 * Shows margin-trading data for a category and industry code passed as intent extras. A summary
 * fragment sits above four top-five ranking views. loadRanking sends one getCnMarginList request
 * per sort key, and each response is routed to its view by comparing the captured orderBy with the
 * four key fields. readIntent must run before initViews and addSummaryFragment, since the title,
 * the fragment arguments and the request parameters all read the extras it stores. Pull-to-refresh
 * reloads the summary and all four rankings, and the spinner ends after a fixed delay.
 */
package com.sollenex.android.stockmodule.quotecenter.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.StockModuleBaseActivity;
import com.sollenex.android.stockmodule.StockModuleManager;
import com.sollenex.android.stockmodule.model.MarginListData;
import com.sollenex.android.stockmodule.quotecenter.fragment.MarginTradingSummaryFragment;
import com.sollenex.android.stockmodule.view.HorizontalPillarTopRankView;

import java.util.HashMap;

public class MarginIndustryStockListActivity extends StockModuleBaseActivity implements View.OnClickListener {

    /**
     * Each key is both the order_by value sent to the server and the tag that picks which view a
     * response fills.
     */
    private final String amtBalanceKey = "margin_trading_amt_balance";
    private final String buyAmtKey = "margin_trading_buy_amt";
    private final String netBuyAmtKey = "margin_trading_net_buy_amt";
    private final String balancePercentKey = "balance_percent";

    private HorizontalPillarTopRankView amtBalanceView;
    private HorizontalPillarTopRankView buyAmtView;
    private HorizontalPillarTopRankView netBuyAmtView;
    private HorizontalPillarTopRankView balanceView;
    private TextView titleView;

    private MarginTradingSummaryFragment summaryFragment;

    private String indCode;
    private String category;
    private String titleName;

    public static void start(Context context, String titleName, String category, String indCode) {
        Intent intent = new Intent(context, MarginIndustryStockListActivity.class);
        intent.putExtra("extra_category", category);
        intent.putExtra("extra_ind_code", indCode);
        intent.putExtra("extra_title_name", titleName);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_margin_industry_stock_list);
        // The extras must be read before the views and the fragment are set up, because both use
        // them.
        readIntent();
        initViews();
        addSummaryFragment();
        loadAllRankings();
    }


    private void loadAllRankings() {
        loadRanking(amtBalanceKey);
        loadRanking(buyAmtKey);
        loadRanking(netBuyAmtKey);
        loadRanking(balancePercentKey);
    }

    /**
     * Category and ind_code are sent only when non-empty. Every request asks for page 1, five
     * items, in descending order. For example, buyAmtKey sends order_by margin_trading_buy_amt.
     */
    private void loadRanking(String orderBy) {
        HashMap<String, String> params = new HashMap<String, String>();
        if (!TextUtils.isEmpty(category)) {
            params.put("category", category);
        }
        if (!TextUtils.isEmpty(indCode)) {
            params.put("ind_code", indCode);
        }
        params.put("page", "1");
        params.put("size", "5");
        params.put("order", "desc");
        params.put("order_by", orderBy);
        StockModuleManager.getInstance().getBasicApi().getCnMarginList(params, new ResponseListener() {

            @Override
            public void onResponse(Object result) {
                bindResponse((MarginListData) result);
            }

            public void bindResponse(MarginListData listData) {
                // A null response or an empty item list leaves the matching view showing whatever
                // it already had.
                if (listData == null || listData.getItems() == null || listData.getItems().size() <= 0) {
                    return;
                }
                // The numbers 1 to 4 passed to bindData match the numbers each view received from
                // setTitleText in initViews.
                if (orderBy.equals(amtBalanceKey)) {
                    amtBalanceView.bindData(titleName, category, indCode, 1, listData);
                } else if (orderBy.equals(buyAmtKey)) {
                    buyAmtView.bindData(titleName, category, indCode, 2, listData);
                } else if (orderBy.equals(netBuyAmtKey)) {
                    netBuyAmtView.bindData(titleName, category, indCode, 3, listData);
                } else if (orderBy.equals(balancePercentKey)) {
                    balanceView.bindData(titleName, category, indCode, 4, listData);
                }
            }

            @Override
            public void onErrorResponse(SNBFClientException e) {

            }
        });
    }

    private void readIntent() {
        if (getIntent() != null) {
            indCode = getIntent().getStringExtra("extra_ind_code");
            category = getIntent().getStringExtra("extra_category");
            titleName = getIntent().getStringExtra("extra_title_name");
        }
    }


    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_title);
        // A missing title extra shows "null" before the suffix, because Java string concatenation
        // prints null that way.
        titleView.setText(titleName + "-融资融券");
        findViewById(R.id.hs_margin_trading_action_back).setOnClickListener(this);
        amtBalanceView = findViewById(R.id.amt_balance_top);
        buyAmtView = findViewById(R.id.buy_amt_top);
        netBuyAmtView = findViewById(R.id.net_buy_amt_top);
        balanceView = findViewById(R.id.balance_top);
        // Each view is labelled with the same number it later gets in bindData for its sort key.
        amtBalanceView.setTitleText(1);
        buyAmtView.setTitleText(2);
        netBuyAmtView.setTitleText(3);
        balanceView.setTitleText(4);
        SmartRefreshLayout refresh = findViewById(R.id.smart_refresh_layout);
        refresh.setEnableRefresh(true);
        refresh.setEnableLoadMore(false);
        refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // The summary fragment's loadSummary() is called on each pull, but the fragment itself
                // is not re-added.
                if (summaryFragment != null) {
                    summaryFragment.loadSummary();
                }
                // All four views must exist before the rankings are reloaded.
                if (amtBalanceView != null && buyAmtView != null && balanceView != null && netBuyAmtView != null) {
                    loadAllRankings();
                }
                // The spinner ends 500 ms after the pull, whether or not the requests have
                // finished.
                refresh.finishRefresh(500);
            }
        });
    }

    private void addSummaryFragment() {
        summaryFragment = MarginTradingSummaryFragment.newInstance(category, indCode);
        // commitAllowingStateLoss adds the fragment even if the activity state has already been
        // saved.
        getSupportFragmentManager().beginTransaction().add(R.id.fl_summary_container, summaryFragment).commitAllowingStateLoss();
    }

    @Override
    public void onClick(View view) {
        // Only the back button uses this listener, so any other view id is ignored.
        if (view.getId() == R.id.hs_margin_trading_action_back) {
            finish();
        }
    }
}
