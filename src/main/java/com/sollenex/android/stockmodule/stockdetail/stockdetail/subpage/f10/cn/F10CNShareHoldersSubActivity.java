/*
 * Hosts the share capital and shareholders screen for one stock. start passes the quote in the
 * intent, and onCreate reads it and sets the title. On first creation only, it adds the
 * shareholder fragment to the same container layout the company detail screen uses.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.sollenex.stock.StockModuleBaseActivity;
import com.sollenex.android.stockmodule.R;
import com.sollenex.temp.stock.StockQuote;

public class F10CNShareHoldersSubActivity extends StockModuleBaseActivity {

    private StockQuote stockQuote;

    public static void start(Context context, StockQuote stockQuote) {
        Intent intent = new Intent(context, F10CNShareHoldersSubActivity.class);
        intent.putExtra("extra_stock", stockQuote);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_f10_cn_company_detail);
        readStockAndSetTitle();
        // A restored activity gets its fragment back from saved state, so the fragment is added
        // only the first time.
        if (savedInstanceState == null)
            showShareHoldersFragment();
    }


    private void readStockAndSetTitle() {
        if (getIntent() != null && getIntent().hasExtra("extra_stock")) {
            stockQuote = getIntent().getParcelableExtra("extra_stock");
            // With a name, the title is the name, a dash and a fixed suffix; with an empty name,
            // only the suffix is shown. If the extra is absent, no title is set and stockQuote
            // stays null.
            if (!TextUtils.isEmpty(stockQuote.name))
                setTitle(stockQuote.name + "-股本股东");
            else
                setTitle("股本股东");
        }
    }

    private void showShareHoldersFragment() {
        F10CNShareHolderFragment shareHoldersFragment = F10CNShareHolderFragment.newInstance(stockQuote, false);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fl_company_detail, shareHoldersFragment)
                .commitAllowingStateLoss();

    }
}
