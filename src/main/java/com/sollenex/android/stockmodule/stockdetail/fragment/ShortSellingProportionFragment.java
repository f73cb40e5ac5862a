/*
 * Shows a stock's short-selling data in one of two modes, chosen by type: 0 requests "deal" data
 * and any other value requests "position" data. onViewCreated checks the symbol, builds the column
 * header, wires the SmartRefreshLayout and then calls reloadData. Each request asks for all the
 * items covered so far from a fixed queryTime and replaces the adapter's items. Afterwards page
 * grows by one, and load-more is turned off once a response holds fewer items than requested.
 * Refresh goes through reloadData and load-more through loadData(false).
 */
package com.sollenex.android.stockmodule.stockdetail.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.common.widget.SNBPullToRefreshListView;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.StockModuleManager;
import com.sollenex.android.stockmodule.model.ShortSellingBean;
import com.sollenex.android.stockmodule.stockdetail.adapter.ShortSellingAdapter;
import com.sollenex.temp.AppBaseFragment;

import org.jetbrains.annotations.NotNull;

/**
 * 成交比例 / 持仓比例
 */
public class ShortSellingProportionFragment extends AppBaseFragment {

    /**
     * Set only in reloadData, so every load-more request uses the same reference time as the
     * refresh that came before it.
     */
    private long queryTime;
    private SmartRefreshLayout refreshLayout;
    private SNBPullToRefreshListView listView;
    private ShortSellingAdapter adapter;
    /**
     * One-based page count, used to work out how many items the next request covers.
     */
    private int page = 1;
    private int pageSize = 20;
    /**
     * Either "deal" or "position", set from type in onViewCreated.
     */
    private String typeKey = "";
    private int type;
    /**
     * Filled by createHeaderView from a string array that depends on type.
     */
    private String[] columnTitles;
    private String symbol;
    public static ShortSellingProportionFragment newInstance(int type, String symbol) {
        ShortSellingProportionFragment fragment = new ShortSellingProportionFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("extra_type", type);
        bundle.putString("extra_symbol", symbol);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_proportion, container, false);
    }

    @Override
    public void onViewCreated(@NonNull @NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        symbol = getArguments().getString("extra_symbol");
        type = getArguments().getInt("extra_type", 0);
        // An empty or null symbol finishes the host activity and returns before any view is set up
        // or data requested.
        if (TextUtils.isEmpty(symbol)) {
            getActivity().finish();
            return;
        }
        if (type == 0) {
            typeKey = "deal";
        } else {
            typeKey = "position";
        }
        refreshLayout = (SmartRefreshLayout) findView(R.id.smart_refresh_layout);
        listView = (SNBPullToRefreshListView) findView(R.id.proportion_list_view);
        ((ListView) listView.getRefreshableView()).setEmptyView(View.inflate(getActivity(), R.layout.empty_data_view, null));
        View headerView = createHeaderView();
        ((ListView) listView.getRefreshableView()).addHeaderView(headerView);
        adapter = new ShortSellingAdapter(getContext(), type);
        listView.setAdapter(adapter);
        // The list's own pull-to-refresh is off, so the SmartRefreshLayout alone handles the
        // gestures.
        listView.setPullToRefreshEnabled(false);
        refreshLayout.setEnableLoadMore(true);
        // Refresh starts disabled; reloadData turns it on.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                reloadData();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadData(false);
            }
        });
        reloadData();
    }

    @NonNull
    private View createHeaderView() {
        View view = View.inflate(getActivity(), R.layout.proportion_header, null);
        view.setEnabled(false);
        LinearLayout parent = (LinearLayout) view.findViewById(R.id.ll_parent);
        TextView tvColumnFour = (TextView) view.findViewById(R.id.tv_column_four);
        TextView tvColumnFive = (TextView) view.findViewById(R.id.tv_column_five);
        // Position mode uses a different title array, gives column four a layout weight of 2 and
        // hides column five.
        if (type == 0) {
            // 成交比例
            columnTitles = getResources().getStringArray(R.array.short_selling_clinch_proportion);
        } else {
            // 持仓比例
            columnTitles = getResources().getStringArray(R.array.short_selling_position_proportion);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tvColumnFour.getLayoutParams();
            layoutParams.weight = 2;
            tvColumnFour.setLayoutParams(layoutParams);
            tvColumnFive.setVisibility(View.GONE);
        }
        // Titles are given by child index, and any TextView child whose index is past the end of
        // the array is hidden. For example, five TextView children and four titles leave the fifth
        // hidden.
        if (parent.getChildCount() > 0) {
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                if (child instanceof TextView) {
                    if (i < columnTitles.length) {
                        ((TextView) child).setText(columnTitles[i]);
                    } else {
                        child.setVisibility(View.GONE);
                    }
                }
            }
        }
        return view;
    }

    /**
     * Resets page to 1 and takes a new queryTime, so the list starts over from the current time.
     */
    private void reloadData() {
        refreshLayout.setEnableRefresh(true);
        queryTime = System.currentTimeMillis();
        page = 1;
        loadData(true);
    }

    // requests all pages loaded so far (page * pageSize items) in one call
    private void loadData(final boolean isRefresh) {
        StockModuleManager.getInstance().getBasicApi().getShortSellingData(symbol, typeKey, queryTime, -pageSize * page, new HostBoundListener(this) {
            @Override
            public void onResponse(Object o) {
                ShortSellingBean bean = (ShortSellingBean) o;
                // The indicator is closed before the items are checked, so it stops even for empty
                // responses.
                finishRefreshing(isRefresh);
                if (bean != null && bean.getItems() != null && bean.getItems().size() > 0) {
                    // The adapter's items are replaced, not appended, because each response covers
                    // every page so far.
                    adapter.setItems(bean.getItems());
                    // For example, at page 2 with pageSize 20, 40 items are expected: 35 items
                    // turns load-more off, while 40 keeps it on.
                    if (bean.getItems().size() < page * pageSize) {
                        refreshLayout.setEnableLoadMore(false);
                    } else {
                        refreshLayout.setEnableLoadMore(true);
                    }
                    // Only a non-empty response advances the page, so the next load asks for one
                    // more page's worth of items, 60 after page 2.
                    page++;
                } else {
                    // A null or empty result turns load-more off and leaves the adapter's items as
                    // they were.
                    refreshLayout.setEnableLoadMore(false);
                }
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                // On error page is unchanged, so the next attempt asks for the same number of
                // items.
                finishRefreshing(isRefresh);
            }
        });
    }

    /**
     * true closes the refresh indicator and false closes the load-more indicator, matching the
     * isRefresh flag passed to loadData.
     */
    private void finishRefreshing(boolean b) {
        if (b) {
            refreshLayout.finishRefresh();
        } else {
            refreshLayout.finishLoadMore();
        }
    }
}
