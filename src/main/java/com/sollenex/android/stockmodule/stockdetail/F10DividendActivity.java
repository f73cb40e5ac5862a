/*
 * Shows dividend and financing data for one quote from the "quote" extra. CN quotes get three
 * fragments stacked in three containers. HK and US quotes reuse the single-container layout of the
 * company-leaders screen, each with its own dividend fragment. Each add is guarded by
 * savedInstanceState == null, so recreation keeps the fragments the manager restored instead of
 * adding copies.
 */
package com.sollenex.android.stockmodule.stockdetail;

import android.os.Bundle;

import com.sollenex.stock.StockModuleBaseActivity;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.stockdetail.fragment.DividendFragment;
import com.sollenex.android.stockmodule.stockdetail.fragment.F10AdditionFragment;
import com.sollenex.android.stockmodule.stockdetail.fragment.F10AllotFragment;
import com.sollenex.android.stockmodule.stockdetail.fragment.F10DividendFragment;
import com.sollenex.android.stockmodule.stockdetail.fragment.HkDividendFragment;
import com.sollenex.temp.stock.StockQuote;
import com.sollenex.util.StockUtils;

public class F10DividendActivity extends StockModuleBaseActivity {
    StockQuote stockQuote;

    private HkDividendFragment usIntroFragment;
    private F10DividendFragment usDividendFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The quote is used without a null check, so the extra is required.
        stockQuote = getIntent().getParcelableExtra("quote");
        if (StockUtils.isCn(stockQuote.type)) {
            setContentView(R.layout.activity_f10_dividend);
            this.setTitle("分红融资");
            DividendFragment infomationFragment = DividendFragment.newInstance(stockQuote,false);
            // Each fragment gets its own transaction. All three share the same guard, so either
            // all of them are added or none are.
            if (savedInstanceState == null) getSupportFragmentManager().beginTransaction().add(R.id.fl_container, infomationFragment).commitAllowingStateLoss();
            F10AdditionFragment dividendFragment = F10AdditionFragment.newInstance(stockQuote,false);
            if (savedInstanceState == null) getSupportFragmentManager().beginTransaction().add(R.id.fl_container_addtions, dividendFragment).commitAllowingStateLoss();
            F10AllotFragment allotFragment = F10AllotFragment.newInstance(stockQuote,false);
            if (savedInstanceState == null) getSupportFragmentManager().beginTransaction().add(R.id.fl_container_allots, allotFragment).commitAllowingStateLoss();
        } else if (StockUtils.isHk(stockQuote.type)) {
            // HK and US differ only in the fragment class and the field that holds it; the title
            // and container are the same.
            setContentView(R.layout.activity_f10_us_company_controller);
            this.setTitle("分红派息");

            usIntroFragment = HkDividendFragment.newInstance(stockQuote,true);
            if (savedInstanceState == null) getSupportFragmentManager().beginTransaction().add(R.id.us_fl_container_introduction, usIntroFragment).commitAllowingStateLoss();
        } else if (StockUtils.isUs(stockQuote.type)) {
            setContentView(R.layout.activity_f10_us_company_controller);
            this.setTitle("分红派息");

            usDividendFragment = F10DividendFragment.newInstance(stockQuote,true);
            if (savedInstanceState == null) getSupportFragmentManager().beginTransaction().add(R.id.us_fl_container_introduction, usDividendFragment).commitAllowingStateLoss();
        }
    }

}
