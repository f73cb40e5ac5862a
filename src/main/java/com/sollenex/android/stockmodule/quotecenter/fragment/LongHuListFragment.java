/*
 * Shows a stock's dragon-tiger list below a chart for the same stock. onCreate reads the
 * StockQuote from the arguments. onCreateView builds the paged list, which fetches its first page
 * through FundDragonTigerLoader when the list is empty and later pages on pull-up, adds a
 * LongHuChartFragment child, and then requests a fresh quote. A quote response is applied only
 * when its symbol still matches the current quote; it then replaces the field and updates the
 * chart. reset() switches to another stock by clearing the list and running both loads again.
 */
package com.sollenex.android.stockmodule.quotecenter.fragment;

import com.sollenex.android.stockmodule.R;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.commonui.theme2.DisplayUtils;
import com.sollenex.android.commonui.util.ErrorNotifier;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.foundation.http.SNBFNetworkException;
import com.sollenex.android.foundation.http.SNBFRequestPolicy;
import com.sollenex.android.foundation.http.SNBFSSLHandshakeException;
import com.sollenex.android.foundation.http.SNBFTimeoutException;
import com.sollenex.android.stockchart.fragment.LongHuChartFragment;
import com.sollenex.android.stockchart.api.ChartEventListener;
import com.sollenex.android.stockchart.model.KlineSetting;
import com.sollenex.android.stockmodule.StockModuleManager;
import com.sollenex.android.stockmodule.chartsetting.IndicatorSettings;
import com.sollenex.android.stockmodule.common.ui.fragment.ThemedFragment;
import com.sollenex.android.stockmodule.model.FundDragonTigerBean;
import com.sollenex.android.stockmodule.quotecenter.activity.LongHuListDetailActivity;
import com.sollenex.android.stockmodule.quotecenter.adapter.DragonTigerAdapter;
import com.sollenex.android.stockmodule.quotecenter.fundlist.FundDragonTigerLoader;
import com.sollenex.android.stockmodule.util.StockDataUtils;
import com.sollenex.temp.AppBaseActivity;
import com.sollenex.temp.stock.StockQuote;

import java.util.ArrayList;
import java.util.List;

public class LongHuListFragment extends ThemedFragment {

    private View rootView;
    private DragonTigerAdapter adapter;
    /**
     * Passed to the adapter by reference; onCreate appends "0" once each time the fragment is
     * created.
     */
    public List<String> pageTypes = new ArrayList<>();

    private ListView listView;
    private FundDragonTigerLoader dataLoader;
    /**
     * One list object is shared by the adapter and the loader; reset() clears it in place, so both
     * keep the same instance.
     */
    private ArrayList<ArrayList<FundDragonTigerBean>> dragonTigerLists = new ArrayList<>();
    private SmartRefreshLayout refreshLayout;

    private StockQuote quote;

    private LongHuChartFragment chartFragment;

    /**
     * The quote travels as a Parcelable argument under "quote", so it survives fragment recreation
     * and is read back in onCreate.
     */
    public static LongHuListFragment newInstance(StockQuote stockQuote) {
        LongHuListFragment fragment = new LongHuListFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("quote", stockQuote);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments quote stays null, and the later reads of quote.symbol would throw,
            // so newInstance is the expected way to create this fragment.
            quote = getArguments().getParcelable("quote");
        }
        pageTypes.add("0");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = themedInflater.inflate(R.layout.fragment_longhu_list, container, false);

        initViews();
        initChart();
        return rootView;
    }

    public void initViews() {
        refreshLayout = rootView.findViewById(R.id.smart_refresh_layout_long_hu);
        // Pull-down refresh is off, so the only gesture this layout reacts to is pull-up, which
        // loads the next page through onRefresh.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnLoadMoreListener((com.scwang.smartrefresh.layout.listener.OnLoadMoreListener) refreshLayout -> onRefresh(refreshLayout));
        listView = rootView.findViewById(R.id.long_hu_list_view);
        adapter = new DragonTigerAdapter(getContext(), quote, pageTypes);
        listView.setAdapter(adapter);

        FrameLayout chart_container = rootView.findViewById(R.id.long_hu_chart_fragment_container);
        ViewGroup.LayoutParams params = chart_container.getLayoutParams();
        // The chart container takes 27% of the screen height, e.g. a 2000 px screen gives
        // 2000*27/100 = 540 px; multiplying before dividing keeps integer precision. The params
        // object is changed in place before the first layout pass.
        params.height = DisplayUtils.getScreenHeightCompat(getContext()) * 27 / 100;
        loadData();
    }

    private void onRefresh(com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {
        // Passes the field and the current quote, so paging follows whichever stock reset() last
        // set.
        loadMoreData(this.refreshLayout, quote);
    }

    private void initChart() {

        // After recreation the child manager may already hold the chart under this tag; reusing it
        // avoids a second chart, and in that case none of the setup below runs again.
        chartFragment = (LongHuChartFragment) getChildFragmentManager().findFragmentByTag("long_hu_chart_fragment_tag");
        if (chartFragment == null) {
            Bundle args = new Bundle();
            args.putParcelable("extra_stock", StockDataUtils.toChartStock(quote));
            chartFragment = new LongHuChartFragment();
            chartFragment.setArguments(args);
            chartFragment.setDataService(new ChartEventListener(this));
            // Both casts require the host activity to be a LongHuListDetailActivity; any other
            // host throws ClassCastException here.
            chartFragment.pressListener = (LongHuListDetailActivity) getActivity();
            chartFragment.dragListener = (LongHuListDetailActivity) getActivity();

            // The transaction is committed only while the host page is active; otherwise the chart
            // fragment is configured but not attached, and the tag lookup will not find it next
            // time.
            if (((AppBaseActivity) getActivity()).isPageActive()) {
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                transaction.replace(R.id.long_hu_chart_fragment_container,
                        chartFragment, "long_hu_chart_fragment_tag");
                transaction.commit();
            }
            // 在提交Fragment请求后设置KlineSetting。
            chartFragment.setSettingProvider(new LongHuChartFragment.SettingProvider() {

                @Override
                public KlineSetting getKlineSetting() {
                    return IndicatorSettings.createKlineSetting(getActivity());
                }

            });

        }
        // Runs whether the chart was created or found, so each view creation fetches a fresh quote
        // for the chart.
        requestData(false);
    }

    private void loadData() {
        if (dataLoader == null) {
            // Built once with the first quote; later calls pass the current quote explicitly, so
            // after reset the loader receives the new stock.
            dataLoader = new FundDragonTigerLoader(dragonTigerLists, quote, adapter);
        }
        adapter.setItems(dragonTigerLists);
        // Only an empty list triggers the first-page fetch; when the view is recreated while data
        // is still held, the adapter just shows the kept rows.
        if (dragonTigerLists.size() == 0) {
            refreshData(refreshLayout, quote);
        }
    }

    public void refreshData(SmartRefreshLayout refreshLayout, StockQuote stockQuote) {
        dataLoader.refreshData(refreshLayout, stockQuote);
    }

    public void loadMoreData(SmartRefreshLayout refreshLayout, StockQuote stockQuote) {
        dataLoader.loadMoreData(refreshLayout, stockQuote);
    }

    private void requestData(final boolean refresh) {
        new SNBFRequestPolicy().setPriority(SNBFRequestPolicy.Priority.HIGH);
        StockModuleManager.getInstance().getBasicApi().getStockQuote(quote.symbol, new HostBoundListener(this) {
            @Override
            public void onResponse(Object data) {
                handleQuote((StockQuote) data);
            }

            @Override
            public void onErrorResponse(SNBFClientException ex) {
                // Only network, timeout and SSL handshake failures show a toast; other client
                // errors are dropped silently.
                if (ex instanceof SNBFNetworkException
                        || ex instanceof SNBFTimeoutException
                        || ex instanceof SNBFSSLHandshakeException) {
                    ErrorNotifier.showToast(LongHuListFragment.this.getString(R.string.net_error));
                }
            }

            public void handleQuote(StockQuote quote) {
                updateQuote(quote, refresh);
            }
        });
    }

    private void updateQuote(StockQuote quote, boolean refresh) {

        // A response may arrive after the fragment was removed, or with no data; both are dropped
        // so the chart and the activity-dependent code are not touched.
        if (!isAdded() || quote == null) {
            return;
        }

        String requestedName = this.quote.symbol;
        String resultName = quote.symbol;
        // A reply for a symbol other than the current one, such as one still in flight when
        // reset() switched stocks, is discarded so the chart never shows the previous stock.
        if (TextUtils.equals(requestedName, resultName)) {
            this.quote = quote;
            chartFragment.updateStock(StockDataUtils.toChartStock(quote), refresh, "longhu", "");

        }
    }

    /**
     * Clears the shared list in place so that loadData sees size 0 and refreshes for newQuote,
     * then requests the new quote for the chart; the views must already exist, since loadData uses
     * adapter and refreshLayout.
     */
    public void reset(StockQuote newQuote) {

        quote = newQuote;

        dragonTigerLists.clear();
        loadData();
        requestData(false);
    }

}
