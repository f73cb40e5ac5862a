/*
 * Shows one stock's detail page, built from the Stock passed in the "extra_stock" extra, as four
 * fragments that all receive the same StockQuote. Fragment creation is deferred through
 * ThreadPools.mainWorker.schedule, so the four fragment fields stay null until that task runs, and
 * every use of them is null-checked. A getKcbInfo request fills prospectusUrl, which the book
 * button needs before it does anything. Pull-to-refresh only hands the refresh layout to each
 * fragment. Between onStart and onStop the activity is registered on EventBus and forwards quote
 * updates to the connected-stock fragment.
 */
package com.sollenex.android.stockmodule.quotecenter.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.google.gson.JsonObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.rensara.framework.log.debug.LogManager;
import com.rensara.framework.router.DefaultUrlOpener;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.common.format.ThreadPools;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.StockCodeMapper;
import com.sollenex.android.stockmodule.StockModuleBaseActivity;
import com.sollenex.android.stockmodule.StockModuleManager;
import com.sollenex.android.stockmodule.click.DebouncedClickListener;
import com.sollenex.android.stockmodule.quotecenter.fragment.kcb.KcbCompanyInfoFragment;
import com.sollenex.android.stockmodule.quotecenter.fragment.kcb.KcbConnectedStockFragment;
import com.sollenex.android.stockmodule.quotecenter.fragment.kcb.KcbDeclareInfoFragment;
import com.sollenex.android.stockmodule.quotecenter.fragment.kcb.KcbFinanceInfoFragment;
import com.sollenex.gear.util.JsonFieldReader;
import com.sollenex.stock.StockDetailNavigator;
import com.sollenex.temp.stock.QuoteUpdateEvent;
import com.sollenex.temp.stock.Stock;
import com.sollenex.temp.stock.StockQuote;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class KCBF10ListDetailActivity extends StockModuleBaseActivity {

    private KcbDeclareInfoFragment declareInfoFragment;
    private KcbConnectedStockFragment connectedStockFragment;
    private KcbCompanyInfoFragment companyConclusionFragment;
    private KcbFinanceInfoFragment financeConclusionFragment;
    private StockQuote stockQuote;
    private String prospectusUrl;

    public static void start(Context context, Stock stock) {
        Intent intent = new Intent(context, KCBF10ListDetailActivity.class);
        intent.putExtra("extra_stock", stock);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_f10_kcb_list_detail);
        // When the extra is missing, the method returns here with stockQuote null, so no request
        // is sent, no click or refresh listeners are set and no fragments are ever scheduled.
        Parcelable parcelable = getIntent().getParcelableExtra("extra_stock");
        if (parcelable == null) {
            return;
        }

        // The cast assumes the extra is a Stock; any other Parcelable type throws
        // ClassCastException.
        stockQuote = new StockQuote((Stock) parcelable);
        setTitle(stockQuote.name);
        // The request is sent before the button listeners are set, and prospectusUrl stays null
        // until its response arrives.
        requestKcbInfo();

        SmartRefreshLayout smartRefreshLayout = findViewById(R.id.smart_refresh_layout_kcb);

        smartRefreshLayout.setEnableLoadMore(false);
        // Only the layout captured here is passed on; the RefreshLayout argument supplied by the
        // callback is not used by onRefresh.
        smartRefreshLayout.setOnRefreshListener(refreshLayout -> {
            onRefresh(smartRefreshLayout, refreshLayout);
        });
        findViewById(R.id.kcb_stock_book).setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSingleClick(View view) {
                // Taps made before the response arrives, or after a response without a usable
                // prospectus_url, do nothing.
                if (!TextUtils.isEmpty(prospectusUrl)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("extra_url_path", prospectusUrl);
                    DefaultUrlOpener.INSTANCE.open(KCBF10ListDetailActivity.this, "/web", bundle);
                }
            }
        });
        findViewById(R.id.kcb_stock_detail).setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSingleClick(View view) {
                StockDetailNavigator.openStockDetail(KCBF10ListDetailActivity.this, new Stock(stockQuote), "extra_come_from_type", StockCodeMapper.getSectorCode(), null);
            }
        });

        // Deferring this work lets onCreate return before the four fragments are built.
        ThreadPools.mainWorker.schedule(this::loadFragments);
    }

    private void onRefresh(SmartRefreshLayout smartRefreshLayout, RefreshLayout refreshLayout) {
        refreshFragments(smartRefreshLayout);
    }

    private void loadFragments() {
        try {
            // The scheduled task can run after the activity has been destroyed, and a transaction
            // committed then would throw, so it stops here.
            if (isDestroyed()) {
                return;
            }
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            declareInfoFragment = KcbDeclareInfoFragment.newInstance(stockQuote, false);
            // replace drops whatever is already in the container, so each container holds one
            // fragment. Tagging by class name lets the fragment be found later by tag.
            transaction.replace(R.id.fl_declare_info_container, declareInfoFragment, declareInfoFragment.getClass().getName());

            connectedStockFragment = KcbConnectedStockFragment.newInstance(stockQuote);
            transaction.replace(R.id.fl_connected_stock_container, connectedStockFragment, connectedStockFragment.getClass().getName());

            companyConclusionFragment = KcbCompanyInfoFragment.newInstance(stockQuote);
            transaction.replace(R.id.fl_company_conclusion_container, companyConclusionFragment, companyConclusionFragment.getClass().getName());

            financeConclusionFragment = KcbFinanceInfoFragment.newInstance(stockQuote);
            transaction.replace(R.id.fl_finance_conclusion_container, financeConclusionFragment, financeConclusionFragment.getClass().getName());

            // commitAllowingStateLoss still commits if state has already been saved, at the cost
            // of this change being lost on restore.
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            // A failure part way through leaves the fields assigned before it set while nothing is
            // committed, so the refresh and update paths may still reach fragments that were never
            // attached.
            LogManager.INSTANCE.error(e);
        }
    }

    private void requestKcbInfo() {
        if (stockQuote == null || TextUtils.isEmpty(stockQuote.symbol)) {
            return;
        }
        StockModuleManager.getInstance().getBasicApi().getKcbInfo(stockQuote.symbol, new HostBoundListener(this) {

            @Override
            public void onResponse(Object response) {
                handleDeclare((JsonObject) response);
            }

            public void handleDeclare(JsonObject resultObject) {
                if (resultObject != null) {
                    try {
                        // The URL is read from data.declare.prospectus_url. Gson returns null for
                        // a missing "data" member, so the next call throws NullPointerException,
                        // which is caught, and prospectusUrl keeps its previous value.
                        JsonObject dataJson = resultObject.getAsJsonObject("data");
                        JsonObject declare = dataJson.getAsJsonObject("declare");
                        prospectusUrl = JsonFieldReader.getString(declare, "prospectus_url");
                    } catch (Exception e) {
                        LogManager.INSTANCE.error(e);
                    }
                }
            }

            @Override
            public void onErrorResponse(SNBFClientException e) {

            }
        });

    }


    /**
     * ThreadMode.MAIN delivers the event on the main thread, so the fragment is updated on the UI
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQuotecUpdate(QuoteUpdateEvent data) {
        if (connectedStockFragment == null) {
            return;
        }
        connectedStockFragment.onQuoteUpdate(data.quote);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with the unregister in onStop, so quote events arrive only while
        // the activity is started and the activity is never registered twice.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Nothing is reloaded here and the refresh is not finished here. Each fragment that exists
     * only receives the layout, so whatever reloading or finishing happens depends on those
     * fragments.
     */
    public void refreshFragments(SmartRefreshLayout refresh) {
        if (declareInfoFragment != null) {
            declareInfoFragment.setRefreshLayout(refresh);
        }
        if (connectedStockFragment != null) {
            connectedStockFragment.setRefreshLayout(refresh);
        }
        if (companyConclusionFragment != null) {
            companyConclusionFragment.setRefreshLayout(refresh);
        }
        if (financeConclusionFragment != null) {
            financeConclusionFragment.setRefreshLayout(refresh);
        }
    }
}
