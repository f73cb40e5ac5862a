/*
 * Hosts a DividendFragment for the stock passed in the "quote" extra, adding it to fl_container
 * only on first creation and using the night style when night mode is on.
 */
package com.sollenex.android.stock;

import android.os.Bundle;

import com.sollenex.android.R;
import com.sollenex.android.commonui.theme.ThemeManager;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.stock.fragment.DividendFragment;
import com.sollenex.android.stock.model.StockQuote;

/**
 * 分红送配
 */
public class F10DividendActivity extends BaseActivity {

    StockQuote quote;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        quote = getIntent().getParcelableExtra("quote");
        setContentView(R.layout.activity_f10_dividend);
        setTitle("分红送配");
        // Built on every creation but added only without saved state; after recreation the
        // fragment manager restores the earlier instance.
        DividendFragment fragment = DividendFragment.newInstance(quote,false);
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.fl_container, fragment)
                    .commitAllowingStateLoss();
        }
    }


    /**
     * Night mode selects the night style; otherwise the base activity applies its default theme.
     */
    @Override
    protected void applyTheme() {
        if (ThemeManager.getInstance().isNightMode())
            setTheme(R.style.SNB_Theme_Night);
        else
            super.applyTheme();
    }
}
