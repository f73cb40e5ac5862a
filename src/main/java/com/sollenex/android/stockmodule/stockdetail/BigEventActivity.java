/*
 * Shows the big-event screen for one stock: reads the StockQuote from the launch intent, titles
 * the screen with its name and hosts a BigEventFragment in the content frame.
 */
package com.sollenex.android.stockmodule.stockdetail;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.sollenex.stock.StockModuleBaseActivity;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.stockdetail.fragment.BigEventFragment;
import com.sollenex.temp.stock.StockQuote;

/**
 * F10-CN-大事件
 */
public class BigEventActivity extends StockModuleBaseActivity {
    private BigEventFragment fragment;
    private StockQuote stockQuote = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        resetActionBarBackground();
        setContentView(R.layout.activity_big_event);

        Intent intent = getIntent();
        this.stockQuote = intent.getParcelableExtra("extra_symbol");
        // Without a quote there is nothing to show, so the activity closes before any fragment is
        // built.
        if(stockQuote==null){
            finish();
            return;
        } else {
            setTitle(String.format(getResources().getString(R.string.stock_f10_cn_big_event_title),stockQuote.getName()));
        }

        showBigEventFragment();
    }

    private void showBigEventFragment() {
        fragment = new BigEventFragment();
        Bundle args = new Bundle();
        args.putParcelable("arg_param_stock",stockQuote);
        // The fragment receives the quote under arg_param_stock and the extend value "all".
        args.putString("arg_param_extend","all");
        fragment.setArguments(args);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fl_content, fragment);
        // Commits synchronously so the fragment is attached when this returns, and does not throw
        // if state was already saved.
        transaction.commitNowAllowingStateLoss();
    }
}
