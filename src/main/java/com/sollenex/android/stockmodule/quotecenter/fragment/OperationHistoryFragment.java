/*
 * Shows one branch's record of past operations as a list above a chart child fragment, both driven
 * by the quote and branch id passed through newInstance. onCreate reads those arguments, and
 * onCreateView inflates the layout, wires the list, requests the history, then attaches or reuses
 * the chart. A history response fills the adapter and loads the quote of its first entry, and
 * tapping a row loads that row's quote instead. Each quote response reaches updateChart, which
 * hands the converted stock to the chart together with the branch id.
 */
package com.sollenex.android.stockmodule.quotecenter.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.commonui.theme2.DisplayUtils;
import com.sollenex.android.commonui.util.ErrorNotifier;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.foundation.http.SNBFNetworkException;
import com.sollenex.android.foundation.http.SNBFRequestPolicy;
import com.sollenex.android.foundation.http.SNBFSSLHandshakeException;
import com.sollenex.android.foundation.http.SNBFTimeoutException;
import com.sollenex.android.stockchart.api.ChartEventListener;
import com.sollenex.android.stockchart.fragment.LongHuChartFragment;
import com.sollenex.android.stockchart.model.KlineSetting;
import com.sollenex.android.stockmodule.StockModuleManager;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.chartsetting.IndicatorSettings;
import com.sollenex.android.stockmodule.common.ui.fragment.ThemedFragment;
import com.sollenex.android.stockmodule.model.OperationHistory;
import com.sollenex.android.stockmodule.quotecenter.activity.SalesDepartmentDetailActivity;
import com.sollenex.android.stockmodule.quotecenter.adapter.OperationHistoryAdapter;
import com.sollenex.android.stockmodule.util.StockDataUtils;
import com.sollenex.temp.AppBaseActivity;
import com.sollenex.temp.stock.StockQuote;

import java.util.ArrayList;

/**
 * 营业部历史操作记录
 */

public class OperationHistoryFragment extends ThemedFragment {

    /**
     * Quote from the arguments; it seeds the chart's initial stock, and while it is null
     * updateChart ignores every later quote.
     */
    private StockQuote quote;
    /**
     * Branch id from the arguments; it keys the history request and is passed to the chart with
     * each stock update.
     */
    private String branchId;

    private SmartRefreshLayout refreshLayout;
    private ListView historyListView;
    private OperationHistoryAdapter historyAdapter;
    private LongHuChartFragment chartFragment;

    private View rootView;

    public OperationHistoryFragment() {
    }

    /**
     * The keys "quote" and "branch_id" must match the ones onCreate reads back.
     */
    public static OperationHistoryFragment newInstance(StockQuote quote, String branchId) {
        OperationHistoryFragment fragment = new OperationHistoryFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("quote", quote);
        bundle.putString("branch_id", branchId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both fields stay null, so the history request is made with a null id
        // and the chart is never updated.
        if (getArguments() != null) {
            quote = getArguments().getParcelable("quote");
            branchId = getArguments().getString("branch_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = themedInflater.inflate(R.layout.fragment_operation_history, container, false);

        initViews();

        initChartFragment();

        return rootView;
    }

    public void initViews() {
        refreshLayout = rootView.findViewById(R.id.smart_refresh_layout_operation_history);
        // Pull-to-refresh and load-more are both off; the list is filled once by loadHistory.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(false);

        FrameLayout chartContainer = rootView.findViewById(R.id.long_hu_chart_fragment_container);
        // The chart area takes 27% of the screen height, and multiplying before the integer
        // division keeps precision: a 2000 px screen gives 2000 * 27 / 100 = 540 px.
        chartContainer.getLayoutParams().height = DisplayUtils.getScreenHeightCompat(getContext()) * 27 / 100;
        historyListView = rootView.findViewById(R.id.operation_history_list_view);

        historyAdapter = new OperationHistoryAdapter(getActivity());
        historyListView.setAdapter(historyAdapter);

        historyListView.setOnItemClickListener((parent, view, position, id) -> {
            onHistoryItemClick(parent, view, position, id);
        });

        // History is requested as soon as the list and adapter exist, since its response writes
        // straight into historyAdapter.
        loadHistory();
    }

    private void onHistoryItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter item is cast to OperationHistory, and its symbol drives a fresh quote load
        // with autoTrigger false, as for the first entry.
        loadStockQuote(false, ((OperationHistory) historyAdapter.getItem(position)).getSymbol());
        historyAdapter.setSelectedPosition(position);
        // Invalidating the data set makes the list redraw its rows so the selection set just above
        // shows.
        historyAdapter.notifyDataSetInvalidated();
    }

    /**
     * 添加 chart tab fragment
     */
    private void initChartFragment() {
        // 按 tag 查找已添加的fragment
        chartFragment = (LongHuChartFragment) getChildFragmentManager().findFragmentByTag("long_hu_chart_fragment_tag");
        // chartFragment 没有创建过，创建，否则复用
        if (chartFragment == null) {
            // A new chart starts from the argument quote, converted by StockDataUtils and stored
            // under "extra_stock".
            Bundle data = new Bundle();
            data.putParcelable("extra_stock", StockDataUtils.toChartStock(quote));
            chartFragment = new LongHuChartFragment();
            chartFragment.setArguments(data);

            // The child transaction is committed only while the host page reports itself active,
            // and otherwise the new chart object is configured below but not added to the
            // container. The host must be an AppBaseActivity for this cast.
            if (((AppBaseActivity) getActivity()).isPageActive()) {
                androidx.fragment.app.FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                transaction.replace(R.id.long_hu_chart_fragment_container, chartFragment, "long_hu_chart_fragment_tag");
                transaction.commit();
            }
        }
        // Listeners are set whether the chart was found by tag or just created, so a chart reused
        // by tag gets them from this fragment instance too.
        chartFragment.setDataService(new ChartEventListener(this));
        // The host activity must be a SalesDepartmentDetailActivity, which receives the chart's
        // press and drag events.
        chartFragment.pressListener = (SalesDepartmentDetailActivity) getActivity();
        chartFragment.dragListener = (SalesDepartmentDetailActivity) getActivity();
        chartFragment.setSettingProvider(new LongHuChartFragment.SettingProvider() {
            @Override
            public KlineSetting getKlineSetting() {
                // The K-line setting is rebuilt from the activity each time the chart asks for it,
                // not cached.
                return IndicatorSettings.createKlineSetting(getActivity());
            }
        });
    }

    private void loadHistory() {
        StockModuleManager.getInstance().getBasicApi().getLonghuBranchHistory(branchId,
                new HostBoundListener(this) {
                    @Override
                    public void onResponse(Object response) {
                        // The untyped response is cast to a list of OperationHistory.
                        showHistories((ArrayList<OperationHistory>)response);
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException error) {
                        ErrorNotifier.showError(error, true);
                    }

                    private void showHistories(ArrayList<OperationHistory> histories) {
                        // A null or empty list leaves the adapter untouched and loads no quote.
                        if (histories != null && histories.size() > 0) {
                            historyAdapter.setHistories(histories);
                            historyAdapter.notifyDataSetChanged();
                            // The first entry's stock is charted by default.
                            loadStockQuote(false, histories.get(0).getSymbol());
                        }
                    }
                });
    }

    /**
     * 重新加载行情
     */
    private void loadStockQuote(boolean autoTrigger, String symbol) {
        SNBFRequestPolicy policy = new SNBFRequestPolicy();
        policy.setPriority(SNBFRequestPolicy.Priority.HIGH);

        StockModuleManager.getInstance().getBasicApi().getStockQuote(symbol, new HostBoundListener(this) {

            @Override
            public void onResponse(Object response) {
                StockQuote result = (StockQuote) response;
                updateQuote(result);
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                // Only network, timeout and SSL handshake failures show a toast; other client
                // errors pass silently.
                if (error instanceof SNBFNetworkException
                        || error instanceof SNBFTimeoutException
                        || error instanceof SNBFSSLHandshakeException) {
                    ErrorNotifier.showToast(getString(R.string.net_error));
                }
            }

            private void updateQuote(StockQuote quote) {
                // autoTrigger is captured from the enclosing loadStockQuote call and passed
                // through unchanged.
                updateChart(quote, autoTrigger);
            }
        });
    }

    /**
     * 用 Quote 更新图表
     */
    private void updateChart(StockQuote quote, boolean autoTrigger) {
        // Skips when the fragment is detached, or when no quote came in the arguments; the check
        // reads the field, not the quote parameter.
        if (!isAdded() || OperationHistoryFragment.this.quote == null) {
            return;
        }

        // The chart gets the new stock tagged with "branch" and this fragment's branch id.
        chartFragment.updateStock(StockDataUtils.toChartStock(quote), autoTrigger, "branch", branchId);
    }
}
