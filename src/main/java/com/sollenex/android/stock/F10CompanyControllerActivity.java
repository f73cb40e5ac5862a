/*
 * Shows two sections about a stock's executives on one screen: an introduction and a list of
 * holding changes. Each section is a TabTitleView header above a container holding its own
 * fragment. The quote from the "quote" extra is passed to both fragments together with false.
 */
package com.sollenex.android.stock;

import android.os.Bundle;

import com.sollenex.android.R;
import com.sollenex.android.commonui.theme.ThemeManager;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.stock.fragment.ExecutiveChangeFragment;
import com.sollenex.android.stock.fragment.ExecutiveIntroFragment;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stock.view.TabTitleView;

/**
 * 公司高管
 */
public class F10CompanyControllerActivity extends BaseActivity {

    StockQuote quote;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getParcelableExtra returns null when the extra is absent, and that null then goes to
        // both fragments.
        quote = getIntent().getParcelableExtra("quote");
        setContentView(R.layout.activity_f10_company_controller);
        setTitle("公司高管");

        TabTitleView introductionTab = (TabTitleView) findViewById(R.id.tab_title_introduction);
        introductionTab.setTitleData("高管简介","",false,null);
        // The fragment is built on every creation but added only on the first; after recreation
        // the restored fragment is used and this instance is never attached.
        ExecutiveIntroFragment introductionFragment = ExecutiveIntroFragment.newInstance(quote,false);
        if (savedInstanceState == null) {
            // commitAllowingStateLoss lets the add go through even after state was saved,
            // accepting that such a late commit may be lost on restore.
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.fl_container_introduction, introductionFragment)
                    .commitAllowingStateLoss();
        }


        TabTitleView tabTitleView = (TabTitleView) findViewById(R.id.tab_title_handle);
        tabTitleView.setTitleData("高管增减持","",false,null);
        // Same pattern as the introduction section, aimed at the second container.
        ExecutiveChangeFragment hdf = ExecutiveChangeFragment.newInstance(quote,false);
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.fl_container_handle, hdf)
                    .commitAllowingStateLoss();
        }


    }


    @Override
    protected void applyTheme() {
        if (ThemeManager.getInstance().isNightMode())
            setTheme(R.style.SNB_Theme_Night);
        else
            super.applyTheme();
    }
}
