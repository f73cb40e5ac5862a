/*
 * Shows the company detail screen for one stock. start packs the quote into the launching intent,
 * and onCreate reads it back. On first creation only, onCreate adds a company info fragment, and
 * it titles the screen with the quote's name.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sollenex.stock.StockModuleBaseActivity;
import com.sollenex.android.stockmodule.R;
import com.sollenex.temp.stock.StockQuote;

public class F10CNCompanyDetailActivity extends StockModuleBaseActivity {
    private StockQuote stockQuote;

    /**
     * Stores the quote under "extra_stock", the key that readIntent reads back.
     */
    public static void start(Context context, StockQuote stockQuote) {
        Intent intent = new Intent(context, F10CNCompanyDetailActivity.class);
        intent.putExtra("extra_stock", stockQuote);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_f10_cn_company_detail);
        // Must run before the fragment is built and the title is formatted, since both read
        // stockQuote.
        readIntent();
        // On recreation the fragment manager restores the earlier fragment from saved state, so
        // adding again would stack a second copy in the container.
        if (savedInstanceState == null)
            showCompanyDetailFragment();
        setTitle(String.format(getResources().getString(R.string.stock_f10_cn_company_info_title), stockQuote.getName()));
    }


    private void readIntent() {
        if (getIntent() != null && getIntent().hasExtra("extra_stock")) {
            stockQuote = getIntent().getParcelableExtra("extra_stock");
        }
    }

    private void showCompanyDetailFragment() {
        // Passes false as the first-page flag, so the fragment is created as a standalone page.
        F10CNCompanyInfoFragment fragment = F10CNCompanyInfoFragment.newInstance(stockQuote, false);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fl_company_detail, fragment)
                .commitAllowingStateLoss();
    }
}
