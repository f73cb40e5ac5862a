/*
 * Builds a full-screen overview page with its own back button and title and no support action bar.
 * Five fragments are each added to their own container in a separate transaction during onCreate.
 * Pull-to-refresh reloads only the make-money, statistic and distribution fragments. The listener
 * never ends the refresh itself: the public finishRefresh stops it from outside, and
 * setScrollViewIntercept controls whether the scroll view intercepts the current touch gesture.
 */
package com.sollenex.android.stockmodule.quotecenter.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.StockModuleBaseActivity;
import com.sollenex.android.stockmodule.quotecenter.fragment.LimitUpAndDownFragment;
import com.sollenex.android.stockmodule.quotecenter.fragment.LimitUpEffectFragment;
import com.sollenex.android.stockmodule.quotecenter.fragment.MarginTradingFragment;
import com.sollenex.android.stockmodule.quotecenter.fragment.PeriodSelectFragment;
import com.sollenex.android.stockmodule.quotecenter.fragment.RiseFallDistributionFragment;
import com.sollenex.temp.stock.StockQuote;

public class LimitUpAndDownStatisticsActivity extends StockModuleBaseActivity {
    private SmartRefreshLayout refreshLayout;
    private ImageView backButton;
    private TextView titleView;
    private ScrollView scrollView;
    private RiseFallDistributionFragment distributionFragment;
    private LimitUpAndDownFragment statisticFragment;
    private LimitUpEffectFragment makeMoneyFragment;
    private PeriodSelectFragment tongFragment;
    private MarginTradingFragment rongFragment;

    public static void start(Context context) {
        Intent intent = new Intent(context, LimitUpAndDownStatisticsActivity.class);
        context.startActivity(intent);
        // The position report is sent from start only, after the launch request, so opening this
        // activity any other way reports nothing.
        EventFacade.reportPosition(2800, 90);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_statistics);
        // The action bar is hidden because the layout supplies its own back button and title
        // views.
        getSupportActionBar().hide();
        // initViews must run first, because initListeners attaches listeners to the backButton and
        // refreshLayout fields that it assigns.
        initViews();
        initListeners();

        // Each add call commits its own transaction, so the fragments are attached in this order.
        addDistributionFragment();
        addStatisticFragment();
        addMakeMoneyFragment();

        addTongFragment();
        addRongFragment();
    }

    private void addMakeMoneyFragment() {
        // A null quote is passed, and the cast makes the call bind to the overload that takes a
        // StockQuote.
        makeMoneyFragment = LimitUpEffectFragment.newInstance((StockQuote) null);
        getSupportFragmentManager().beginTransaction().add(R.id.fl_make_money_container, makeMoneyFragment).commit();
    }

    private void addDistributionFragment() {
        distributionFragment = RiseFallDistributionFragment.newInstance();
        getSupportFragmentManager().beginTransaction().add(R.id.fl_distribution_container, distributionFragment).commitAllowingStateLoss();
    }

    private void addStatisticFragment() {
        statisticFragment = LimitUpAndDownFragment.newInstance((StockQuote) null);
        getSupportFragmentManager().beginTransaction().add(R.id.fl_statistic_container, statisticFragment).commit();
    }

    private void addTongFragment() {
        tongFragment = PeriodSelectFragment.Companion.newInstance();
        getSupportFragmentManager().beginTransaction().add(R.id.fl_tong_container, tongFragment).commit();
    }

    private void addRongFragment() {
        rongFragment = MarginTradingFragment.Factory.newInstance();
        getSupportFragmentManager().beginTransaction().add(R.id.fl_rong_container, rongFragment).commit();
    }

    private void initViews() {
        backButton = findViewById(R.id.action_back);
        titleView = findViewById(R.id.action_title);
        titleView.setText("市场总览");
        refreshLayout = findViewById(R.id.smart_refresh_layout);
        refreshLayout.setEnableLoadMore(false);
        scrollView = (ScrollView) findViewById(R.id.scroll_view);
    }

    private void initListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The PeriodSelectFragment and MarginTradingFragment are not reloaded on a pull, and
        // nothing in this listener ends the refresh animation.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                if (makeMoneyFragment != null) {
                    makeMoneyFragment.reload();
                }
                if (statisticFragment != null) {
                    statisticFragment.reload();
                }
                if (distributionFragment != null) {
                    distributionFragment.refresh();
                }
            }
        });
    }

    /**
     * Passing true stops the scroll view and its ancestors from intercepting the current gesture,
     * so a child can handle it. The flag is cleared again at the next ACTION_DOWN.
     */
    public void setScrollViewIntercept(boolean pIntercept) {
        scrollView.requestDisallowInterceptTouchEvent(pIntercept);
    }

    public void finishRefresh() {
        // The null check makes a call before initViews has run do nothing.
        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
        }
    }

}
