/*
 * Shows a stock's institutional holdings in two stacked sections, one for changes and one for
 * details. Each section is a TabTitleView header above a fragment container. The detail fragment
 * comes from HoldDetailFragmentFactory. setHoldDetailTitle lets other code put a quarter label
 * into the detail header once onCreate has run.
 */
package com.sollenex.android.stock;

import android.os.Bundle;

import com.sollenex.android.R;
import com.sollenex.android.commonui.theme.ThemeManager;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.HoldDetailFragment;
import com.sollenex.android.stock.fragment.HoldDetailFragmentFactory;
import com.sollenex.android.stock.fragment.InstitutionHoldFragment;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stock.view.TabTitleView;

/**
 * 机构持仓
 */
public class F10CompanyHoldActivity extends BaseActivity {
    StockQuote quote;
    TabTitleView holdDetailTab;   //【持仓明细】title控件

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing "quote" extra yields null, which both fragments then receive.
        quote = getIntent().getParcelableExtra("quote");
        setContentView(R.layout.activity_f10_company_hold);
        setTitle("机构持仓");

        TabTitleView tabTitleView = (TabTitleView) findViewById(R.id.tab_title_hold);
        tabTitleView.setTitleData("机构持仓变化","",false,null);
        InstitutionHoldFragment hdf = InstitutionHoldFragment.newInstance(quote,false);
        // This braceless if guards only the transaction below, so the fragment is added only on
        // first creation; after recreation the restored one is kept.
        if (savedInstanceState == null)
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.fl_container_hold, hdf)
                .commitAllowingStateLoss();

        // Kept in a field because setHoldDetailTitle rewrites this header later.
        holdDetailTab = (TabTitleView) findViewById(R.id.tab_title_hold_detail);
        holdDetailTab.setTitleData("机构持仓明细","",false,null);
        // The factory picks the HoldDetailFragment for this quote; it is added only when there is
        // no saved state.
        HoldDetailFragment holdDetailFragment  = HoldDetailFragmentFactory.newInstance(quote);
        if (savedInstanceState == null)
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.fl_container_hold_detail, holdDetailFragment)
                .commitAllowingStateLoss();

    }

    /**
     * 设置【持仓明细】title
     * **/
     public void setHoldDetailTitle(String quarter){
        // Needs onCreate to have assigned holdDetailTab, because the field is null before that.
        // Only the second argument changes from the initial call.
        holdDetailTab.setTitleData("机构持仓明细",quarter,false,null);
     }


    @Override
    protected void applyTheme() {
        if (ThemeManager.getInstance().isNightMode())
            setTheme(R.style.SNB_Theme_Night);
        else
            super.applyTheme();
    }
}
