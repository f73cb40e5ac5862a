/*
 * Hosts the company-leadership screen for one quote taken from the "quote" extra and chooses the
 * layout and fragments by market. CN quotes get two titled sections, each with its own fragment.
 * HK and US quotes share one single-container layout but receive different fragment classes.
 * Fragments are added only on a fresh start, because after recreation the fragment manager
 * restores the ones already attached.
 */
package com.sollenex.android.stockmodule.stockdetail;

import android.os.Bundle;

import com.sollenex.stock.StockModuleBaseActivity;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.stockdetail.fragment.CompanyIntroductionFragment;
import com.sollenex.android.stockmodule.stockdetail.fragment.F10CompanyControllerFragment;
import com.sollenex.android.stockmodule.stockdetail.fragment.F10CompanyLeadersFragment;
import com.sollenex.android.stockmodule.stockdetail.fragment.HkCompanyLeadersFragment;
import com.sollenex.android.stockmodule.view.TabTitleView;
import com.sollenex.temp.stock.StockQuote;
import com.sollenex.util.StockUtils;

public class F10CompanyControllerActivity extends StockModuleBaseActivity {

    StockQuote stockQuote;
    private HkCompanyLeadersFragment usIntroFragment;
    private F10CompanyLeadersFragment usCompanyFragment;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The quote is dereferenced at once, so callers must supply the extra. A type matching
        // none of the three markets leaves the activity without a content view.
        stockQuote = getIntent().getParcelableExtra("quote");
        if (StockUtils.isCn(stockQuote.type)) {
            setContentView(R.layout.activity_f10_company_controller);
            this.setTitle("公司高管");

            TabTitleView introTitle = findViewById(R.id.tab_title_introduction);
            introTitle.bind("高管简介","",false,null);
            CompanyIntroductionFragment introFragment = CompanyIntroductionFragment.newInstance(stockQuote,false);
            // commitAllowingStateLoss lets the add proceed even if instance state has already been
            // saved, accepting that the transaction may not survive a restore.
            if (savedInstanceState == null) getSupportFragmentManager().beginTransaction().add(R.id.fl_container_introduction, introFragment).commitAllowingStateLoss();

            TabTitleView handleTitle = findViewById(R.id.tab_title_handle);
            handleTitle.bind("高管增减持","",false,null);
            F10CompanyControllerFragment controllerFragment = F10CompanyControllerFragment.newInstance(stockQuote,false);
            if (savedInstanceState == null) getSupportFragmentManager().beginTransaction().add(R.id.fl_container_handle, controllerFragment).commitAllowingStateLoss();
        } else if (StockUtils.isHk(stockQuote.type)) {
            setContentView(R.layout.activity_f10_us_company_controller);
            this.setTitle("公司高管");

            // The HK and US branches store their fragment in a field, unlike the CN branch, and
            // both use the same container id from the shared layout.
            usIntroFragment = HkCompanyLeadersFragment.newInstance(stockQuote,true);
            if (savedInstanceState == null) getSupportFragmentManager().beginTransaction().add(R.id.us_fl_container_introduction, usIntroFragment).commitAllowingStateLoss();
        } else if (StockUtils.isUs(stockQuote.type)) {
            setContentView(R.layout.activity_f10_us_company_controller);
            this.setTitle("公司高管");

            usCompanyFragment = F10CompanyLeadersFragment.newInstance(stockQuote,true);
            if (savedInstanceState == null) getSupportFragmentManager().beginTransaction().add(R.id.us_fl_container_introduction, usCompanyFragment).commitAllowingStateLoss();
        }


    }


}
