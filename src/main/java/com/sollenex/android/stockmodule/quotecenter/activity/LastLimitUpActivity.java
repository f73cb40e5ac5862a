/*
 * Opens a screen with the stock_last_limit_up title and fills the layout's
 * last_up_to_top_detail_fragment container with the fragment in a single transaction.
 */
package com.sollenex.android.stockmodule.quotecenter.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.StockModuleBaseActivity;
import com.sollenex.android.stockmodule.quotecenter.fragment.UpDownBreakFragment;

/**
 * Takes no extras and hosts one UpDownBreakFragment of type "extra_type_last_top".
 */
public class LastLimitUpActivity extends StockModuleBaseActivity {
    public static void start(Context context) {
        Intent intent = new Intent(context, LastLimitUpActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_up_down_break_list);
        setTitle(getString(R.string.stock_last_limit_up));
        try {
            // Returns early if the activity is already destroyed, because committing a transaction
            // then would throw.
            if (isDestroyed()) {
                return;
            }
            UpDownBreakFragment fragment = UpDownBreakFragment.newInstance("extra_type_last_top");
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.last_up_to_top_detail_fragment, fragment, fragment.getClass().getName());
            // Any exception from building or committing the transaction is only logged, which
            // leaves the container empty.
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            LogManager.INSTANCE.error(e);
        }
    }
}
