/*
 * Builds a margin trading overview from four fragments, each added into its own container: a
 * summary and three data sections keyed "MarginTradingPersonal", "MarginTradingIndustry" and
 * "MarginTradingConcept". onCreate sets the layout, hides the action bar, wires the back, search
 * and pull-to-refresh controls, and then adds the fragments. A pull reloads the summary and the
 * visible tab of each data fragment, skipping any that has not been created yet.
 */
package com.sollenex.android.stockmodule.quotecenter.activity;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.sollenex.android.stockmodule.StockModuleBaseActivity;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.quotecenter.fragment.MarginTradingDataFragment;
import com.sollenex.android.stockmodule.quotecenter.fragment.MarginTradingSummaryFragment;

public class QuoteCenterMarginTradingActivity
  extends StockModuleBaseActivity
  implements View.OnClickListener
{
  /**
   * Set by the setup methods and read by the refresh listener; each one stays null until its setup
   * method has run.
   */
  private MarginTradingDataFragment conceptFragment;
  private MarginTradingDataFragment industryFragment;
  private MarginTradingDataFragment personalFragment;
  private MarginTradingSummaryFragment summaryFragment;
  
  private void initViews()
  {
    findViewById(R.id.hs_margin_trading_action_back).setOnClickListener(this);
    findViewById(R.id.action_search).setOnClickListener(this);
    findViewById(R.id.action_search).setVisibility(View.VISIBLE);
    final SmartRefreshLayout refreshLayout = (SmartRefreshLayout)findViewById(R.id.smart_refresh_layout);
    refreshLayout.setEnableRefresh(true);
    refreshLayout.setEnableLoadMore(false);
    refreshLayout.setOnRefreshListener(new OnRefreshListener()
    {
      public void onRefresh(@NonNull RefreshLayout layout)
      {
        // The null checks matter because initViews attaches this listener before onCreate creates
        // any fragment.
        if (summaryFragment != null) {
          summaryFragment.loadSummary();
        }
        if (personalFragment != null) {
          personalFragment.reloadVisibleTab();
        }
        if (industryFragment != null) {
          industryFragment.reloadVisibleTab();
        }
        if (conceptFragment != null) {
          conceptFragment.reloadVisibleTab();
        }
        // Ends the refresh animation after 500 ms whether or not the reloads have finished.
        refreshLayout.finishRefresh(500);
      }
    });
  }
  
  private void setupConceptFragment()
  {
    conceptFragment = MarginTradingDataFragment.Companion.newInstance("MarginTradingConcept");
    // commitAllowingStateLoss lets the add go through even after the activity state is saved; in
    // that case the transaction is not kept in the saved state.
    getSupportFragmentManager().beginTransaction().add(R.id.margin_trading_concept, conceptFragment).commitAllowingStateLoss();
  }
  
  private void setupIndustryFragment()
  {
    industryFragment = MarginTradingDataFragment.Companion.newInstance("MarginTradingIndustry");
    getSupportFragmentManager().beginTransaction().add(R.id.margin_trading_industry, industryFragment).commitAllowingStateLoss();
  }
  
  private void setupPersonalFragment()
  {
    personalFragment = MarginTradingDataFragment.Companion.newInstance("MarginTradingPersonal");
    getSupportFragmentManager().beginTransaction().add(R.id.margin_trading_personal, personalFragment).commitAllowingStateLoss();
  }
  
  private void setupSummaryFragment()
  {
    // The summary fragment is created with two empty string arguments.
    summaryFragment = MarginTradingSummaryFragment.newInstance("", "");
    getSupportFragmentManager().beginTransaction().add(R.id.margin_trading_summary, summaryFragment).commitAllowingStateLoss();
  }
  
  public void onClick(View v)
  {
    // Back closes the screen and search opens the search screen. Any other view id reaches the
    // return without doing anything.
    if (v.getId() == R.id.hs_margin_trading_action_back) {
      finish();
    }
    while (v.getId() != R.id.action_search) {
      return;
    }
    MarginTradingSearchActivity.Launcher.start(this);
  }
  
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_quote_center_margin_trading);
    getSupportActionBar().hide();
    initViews();
    // Summary, personal, industry and concept fragments are added in that order, each into its own
    // container id.
    setupSummaryFragment();
    setupPersonalFragment();
    setupIndustryFragment();
    setupConceptFragment();
  }
}
