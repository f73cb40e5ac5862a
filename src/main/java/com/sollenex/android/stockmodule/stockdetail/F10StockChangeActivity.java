/*
 * Hosts a holding-change fragment for the quote passed under the "quote" extra. Hong Kong stocks
 * get HkStockChangeFragment and US stocks get F10StockChangeFragment, in the same container layout
 * with the same title. Any other stock type sets no content view and adds no fragment.
 */
package com.sollenex.android.stockmodule.stockdetail;

import android.content.Intent;
import android.os.Bundle;

import com.sollenex.stock.StockModuleBaseActivity;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.stockdetail.fragment.F10StockChangeFragment;
import com.sollenex.android.stockmodule.stockdetail.fragment.HkStockChangeFragment;
import com.sollenex.temp.stock.StockQuote;
import com.sollenex.util.StockUtils;

public class F10StockChangeActivity extends StockModuleBaseActivity {

    private F10StockChangeFragment restrictsFragment;
    private HkStockChangeFragment changeFragment;
    StockQuote quote;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // The quote's type decides the branch below, so the caller must put a StockQuote under
        // "quote".
        quote = intent.getParcelableExtra("quote");
        if(StockUtils.isHkStock(quote.type)){
            setContentView(R.layout.activity_f10_us_company_controller);
            setTitle("持股变动");
            changeFragment = HkStockChangeFragment.newInstance(quote,true );
            // commitAllowingStateLoss lets the fragment be added even if the activity state has
            // already been saved.
            getSupportFragmentManager().beginTransaction().add(R.id.us_fl_container_introduction, changeFragment).commitAllowingStateLoss();
        }else if(StockUtils.isUsStock(quote.type)){
            setContentView(R.layout.activity_f10_us_company_controller);
            setTitle("持股变动");
            restrictsFragment = F10StockChangeFragment.newInstance(quote,true );
            getSupportFragmentManager().beginTransaction().add(R.id.us_fl_container_introduction, restrictsFragment).commitAllowingStateLoss();
        }

    }



}
