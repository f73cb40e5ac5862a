/*
 * A screen listing block trades for one stock. start puts the stock into the intent, and onCreate
 * wraps it in a StockQuote for the title. onCreate schedules the BigDealFragment on
 * ThreadPools.mainWorker instead of adding it inline. While the activity is started, it is
 * registered on EventBus, and each QuoteUpdateEvent is passed to the fragment once the fragment
 * exists. Back in the custom bar finishes the activity.
 */
package com.sollenex.android.stockmodule.quotecenter.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.common.format.ThreadPools;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.StockModuleBaseActivity;
import com.sollenex.android.stockmodule.quotecenter.fragment.BigDealFragment;
import com.sollenex.temp.stock.QuoteUpdateEvent;
import com.sollenex.temp.stock.Stock;
import com.sollenex.temp.stock.StockQuote;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BigDealListDetailActivity extends StockModuleBaseActivity {

    private StockQuote quote;

    private BigDealFragment bigDealFragment;

    /**
     * The stock travels as a parcelable extra under "extra_stock" and is read back in onCreate.
     */
    public static void start(Context context, Stock stock) {
        Intent starter = new Intent(context, BigDealListDetailActivity.class);
        starter.putExtra("extra_stock", stock);
        context.startActivity(starter);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The system action bar is hidden; the layout's own bar supplies the back button and
        // title.
        getSupportActionBar().hide();
        setContentView(R.layout.activity_big_deal_list_detail);
        View bigDealActionDetailView = findViewById(R.id.hs_big_deal_action_detail_bar);
        bigDealActionDetailView.findViewById(R.id.hs_big_deal_action_detail_back)
                .setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        finish();
                    }
                });

        final TextView detailTextView = (TextView) bigDealActionDetailView.findViewById(R.id.hs_big_deal_action_detail_text);
        // This must be set before the scheduled task runs, because showBigDealFragment hands this
        // quote to the fragment.
        quote = new StockQuote((Stock) getIntent().getParcelableExtra("extra_stock"));
        // Example: a stock named X gives the title "X-大宗交易".
        detailTextView.setText(quote.getName() + "-大宗交易");


        ThreadPools.mainWorker.schedule(() -> showBigDealFragment());
    }

    private void showBigDealFragment() {
        try {
            // The task may run after the activity is gone, so a destroyed activity gets no
            // fragment. Any exception in this block is logged rather than thrown.
            if (isDestroyed()) {
                return;
            }
            bigDealFragment = BigDealFragment.newInstance(quote);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.big_deal_list_detail_fragment, bigDealFragment, bigDealFragment.getClass().getName());
            // Allows the commit even if state has already been saved by the time the scheduled
            // task runs.
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            LogManager.INSTANCE.error(e);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQuotecUpdate(QuoteUpdateEvent event) {
        // Updates that arrive before the fragment exists are dropped, not queued.
        if (bigDealFragment == null) {
            return;
        }
        bigDealFragment.onQuoteUpdate(event.quote);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so quote updates posted while stopped never
        // reach the fragment.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
}
