/*
 * Shows institutional holdings for one quote from the "quote" extra, in a layout chosen by market.
 * CN and US quotes both get a summary chart-list fragment plus a detail fragment: CN uses a
 * holdings overview with titled sections, and US uses a holdings list. Other market types set no
 * content. Fragments are added only when savedInstanceState is null, so a recreated activity keeps
 * the fragments the manager restored.
 */
package com.sollenex.android.stockmodule.stockdetail;

import android.os.Bundle;

import com.sollenex.stock.StockModuleBaseActivity;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.stockdetail.fragment.F10CompanyHoldFragment;
import com.sollenex.android.stockmodule.stockdetail.fragment.HoldChartListFragment;
import com.sollenex.android.stockmodule.stockdetail.fragment.HoldOverviewFragment;
import com.sollenex.android.stockmodule.view.TabTitleView;
import com.sollenex.temp.AppBaseFragment;
import com.sollenex.temp.stock.StockQuote;
import com.sollenex.util.StockUtils;

public class F10CompanyHoldActivity extends StockModuleBaseActivity {

    StockQuote stockQuote;

    /**
     * Assigned only in the CN branch, and setDetailTitle depends on it.
     */
    TabTitleView holdDetailTitle;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        stockQuote = getIntent().getParcelableExtra("quote");
        if (StockUtils.isCn(stockQuote.type)) {
            setContentView(R.layout.activity_f10_company_hold);
            this.setTitle("机构持仓汇总");

            TabTitleView holdTitle = findViewById(R.id.tab_title_hold);
            holdTitle.bind("机构持仓汇总","",false,null);
            HoldChartListFragment holdChartListFragment = HoldChartListFragment.newInstance(stockQuote,false);
            if (savedInstanceState == null) getSupportFragmentManager().beginTransaction().add(R.id.fl_container_hold, holdChartListFragment).commitAllowingStateLoss();

            holdDetailTitle = findViewById(R.id.tab_title_hold_detail);
            holdDetailTitle.bind("机构持仓明细","",false,null);
            // Held through the AppBaseFragment type; only the add transaction uses it.
            AppBaseFragment holdOverviewFragment = HoldOverviewFragment.newInstance(stockQuote);
            if (savedInstanceState == null) getSupportFragmentManager().beginTransaction().add(R.id.fl_container_hold_detail, holdOverviewFragment).commitAllowingStateLoss();
        } else if (StockUtils.isUs(stockQuote.type)) {
            setContentView(R.layout.activity_f10_company_hold_us);
            this.setTitle("机构持仓汇总");

            TabTitleView holdTitle = findViewById(R.id.us_tab_title_hold);
            holdTitle.bind("机构持仓汇总","",false,null);
            // The US branch uses its own us_ prefixed ids from the separate US layout.
            HoldChartListFragment holdChartListFragment = HoldChartListFragment.newInstance(stockQuote,false);
            if (savedInstanceState == null) getSupportFragmentManager().beginTransaction().add(R.id.us_fl_container_hold, holdChartListFragment).commitAllowingStateLoss();

            F10CompanyHoldFragment holdListFragment = F10CompanyHoldFragment.newInstance(stockQuote,true);
            if (savedInstanceState == null) getSupportFragmentManager().beginTransaction().add(R.id.us_fl_container_hold_detail, holdListFragment).commitAllowingStateLoss();
        }
    }

    /**
     * Rebinds the detail section title with a caller-supplied tip as its second text while keeping
     * the same title. It relies on the CN layout having been set up, since only that branch
     * assigns holdDetailTitle.
     */
    public void setDetailTitle(String tip){
        holdDetailTitle.bind("机构持仓明细",tip,false,null);
    }
}
